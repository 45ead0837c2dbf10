package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * The hook on a view's click: the rules of the view's node turn on.
 */
class ViewClickHook extends HookCallback {
    final ClickHookInstaller outer;

    ViewClickHook(ClickHookInstaller outer) {
        this.outer = outer;
    }

    @Override
    public void onInvoke(Method method, Object view, Object[] args) {
        // Assumes the hooked object is a View. Clicks on views without a tracker are ignored.
        ExperimentNode tracker = outer.factory.getTracker((View) view);
        if (tracker != null) {
            tracker.notifyActive();
        }
    }
}
