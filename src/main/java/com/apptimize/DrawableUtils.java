package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Describes drawables so that they can be written as JSON.
 */
final class DrawableUtils {
    private DrawableUtils() {
    }

    /**
     * @throws DrawableInfo for a drawable of a kind that cannot be described.
     */
    static DrawableProvider describe(Drawable drawable) {
        // A subclass of ColorDrawable passes too and is described by its color alone.
        if (drawable instanceof ColorDrawable) {
            return new ColorDrawableProvider(((ColorDrawable) drawable).getColor());
        }
        // A null drawable reaches this throw as well.
        throw new DrawableInfo(drawable);
    }
}
