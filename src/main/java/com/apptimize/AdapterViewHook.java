package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/**
 * The hook on an item click of an adapter view: the rules of the item view's node turn on.
 */
class AdapterViewHook extends HookCallback {
    final ClickHookInstaller outer;

    AdapterViewHook(ClickHookInstaller outer) {
        this.outer = outer;
    }

    @Override
    public void onInvoke(Method method, Object adapterView, Object[] args) {
        // args[0] is taken as the clicked item's view. A view with no node makes the click do
        // nothing.
        ExperimentNode tracker = outer.factory.getTracker((View) args[0]);
        if (tracker != null) {
            tracker.notifyActive();
        }
    }
}
