package com.apptimize;

import java.lang.reflect.Method;

/**
 * Told of the calls of a hooked method: before it runs, and after it returned.
 */
abstract class HookCallback {
    /**
     * Both are no-ops, so subclasses override only the side they need.
     */
    public void onInvoke(Method method, Object thiz, Object[] args) {
    }

    public void onResult(Method method, Object thiz, Object[] args, Object result) {
    }
}
