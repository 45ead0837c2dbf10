package com.apptimize;

/**
 * Where the drawables of a codec are made; opaque to the codecs.
 */
interface DrawableEnvironment {
}
