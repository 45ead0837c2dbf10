/*
 * Makes solid-color drawables from one stored color int.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * A drawable of one color.
 */
class ColorDrawableProvider implements DrawableProvider {
    final int color;

    ColorDrawableProvider(int color) {
        this.color = color;
    }

    @Override
    public Drawable createDrawable(Resources resources) {
        // Each call returns a new ColorDrawable; the resources argument is not used.
        return new ColorDrawable(color);
    }
}
