package com.apptimize;

import java.lang.reflect.Method;

/**
 * The hook on a bound setter: once the setter has run, the listener is told of the write.
 */
class BindingHook extends HookCallback {
    final BindingListener listener;
    final ViewBinding<?, ?, ?> binding;
    final Method method;

    BindingHook(BindingListener listener, ViewBinding<?, ?, ?> binding, Method method) {
        this.listener = listener;
        this.binding = binding;
        this.method = method;
    }

    @Override
    public void onResult(Method invoked, Object view, Object[] args, Object result) {
        listener.onPropertyWritten(view, binding, method);
    }
}
