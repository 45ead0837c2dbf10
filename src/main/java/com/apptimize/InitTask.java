/*
 * A Flags task whose run does nothing but delegate to the loader it was built with.
 */
package com.apptimize;

/**
 * Makes the image cache's directory.
 */
class InitTask extends Flags {
    final ImageCacheLoader loader;

    InitTask(ImageCacheLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.ensureCacheDir();
    }
}
