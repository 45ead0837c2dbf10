package com.apptimize;

import java.net.URI;

/**
 * Loads one image and hands it to the loader's ImageStore.
 */
class LoadImageTask extends Flags {
    final ImageCacheLoader loader;
    final URI uri;
    final int position;

    LoadImageTask(ImageCacheLoader loader, URI uri, int position) {
        this.loader = loader;
        this.uri = uri;
        this.position = position;
    }

    @Override
    public void run() {
        // position is passed through untouched, so the store can place the image where it was
        // asked for.
        loader.loadAndDeliver(uri, position);
    }
}
