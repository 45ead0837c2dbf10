package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * The hook on a view's click: the rules of the view's node turn on.
 */
class ViewHook2 extends HookCallback {
    final ViewHookInstaller2 outer;

    ViewHook2(ViewHookInstaller2 outer) {
        this.outer = outer;
    }

    @Override
    public void onInvoke(Method method, Object view, Object[] args) {
        ExperimentNode tracker = outer.context.getTracker((View) view);
        if (tracker != null) {
            tracker.notifyActive();
        }
    }
}
