package com.apptimize;

/**
 * Told when an object of the app that the view tree tracks changed.
 */
interface ObjectChangeListener {
    void onChanged(Object element, int event);
}
