package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Takes the images that ImageCacheLoader has loaded.
 */
interface ImageStore {
    /**
     * position is the one that the image's LoadImageTask was given.
     */
    void onImageLoaded(URI uri, Bitmap bitmap, int position);
}
