package com.apptimize;

import java.lang.reflect.Method;

class ObjectCallbackHandler extends HookCallback {
    final ViewTracker2 viewTracker;

    ObjectCallbackHandler(ViewTracker2 viewTracker) {
        this.viewTracker = viewTracker;
    }

    @Override
    public void onInvoke(Method method, Object thiz, Object[] args) {
        viewTracker.track(thiz);
    }
}
