/*
 * Bundles a view's original drawable, the StateListDrawable that replaces it and the chosen state
 * sets; the index accessors read straight from the StateListDrawable, with valid indexes from 0 to
 * getStateCount() minus 1.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

/**
 * A state list drawable with the state sets that keep the view's own drawable.
 */
class StateDrawableData {
    final Drawable original;
    final StateListDrawable drawable;
    final List<int[]> conditions;

    StateDrawableData(Drawable original, StateListDrawable drawable, List<int[]> conditions) {
        this.original = original;
        this.drawable = drawable;
        this.conditions = conditions;
    }

    int getStateCount() {
        return drawable.getStateCount();
    }

    int[] getStateSet(int index) {
        return drawable.getStateSet(index);
    }

    Drawable getDrawable(int index) {
        return drawable.getStateDrawable(index);
    }
}
