package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The description of a drawable, from which the drawable is made again.
 */
interface DrawableProvider {
    /**
     * Resources are given on each call, so one description serves any resources.
     */
    Drawable createDrawable(Resources resources);
}
