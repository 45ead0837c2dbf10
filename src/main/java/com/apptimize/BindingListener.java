package com.apptimize;

import java.lang.reflect.Method;

/**
 * Told when the app wrote a bound property of a view through its hooked setter.
 */
interface BindingListener {
    /**
     * Gets the view, the binding whose setter ran, and that setter.
     */
    void onPropertyWritten(Object view, ViewBinding<?, ?, ?> binding, Method method);
}
