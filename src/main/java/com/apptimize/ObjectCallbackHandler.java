/*
 * Hook callback that passes the object an intercepted call was made on to the view tracker. It
 * ignores the method and the arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ObjectCallbackHandler extends HookCallback {
    final ViewTreeTracker viewTracker;

    ObjectCallbackHandler(ViewTreeTracker viewTracker) {
        this.viewTracker = viewTracker;
    }

    @Override
    public void onInvoke(Method method, Object thiz, Object[] args) {
        viewTracker.track(thiz);
    }
}
