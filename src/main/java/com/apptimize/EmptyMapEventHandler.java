/*
 * Hook callback that sends the intercepted call's first argument to the dispatcher's delegate as
 * an event type. It passes this source and a new empty property map.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

class EmptyMapEventHandler extends HookCallback {
    final EventDispatcher dispatcher;
    final EventSource source;

    EmptyMapEventHandler(EventDispatcher dispatcher, EventSource source) {
        this.dispatcher = dispatcher;
        this.source = source;
    }

    @Override
    public void onInvoke(Method method, Object stub, Object[] args) {
        dispatcher.delegate.trackEvent((String) args[0], source, new HashMap<String, Object>());
    }
}
