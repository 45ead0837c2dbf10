/*
 * Hook callback that reports an intercepted call as an event. The type is the first argument and
 * the property map is the second.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class MapEventHandler extends HookCallback {
    final EventDispatcher dispatcher;
    final EventSource source;

    MapEventHandler(EventDispatcher dispatcher, EventSource source) {
        this.dispatcher = dispatcher;
        this.source = source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onInvoke(Method method, Object unused, Object[] args) {
        String type = (String) args[0];
        Map map = (Map) args[1];
        // A null map is replaced by a new empty HashMap before dispatch.
        if (map == null) {
            map = new HashMap();
        }
        dispatcher.delegate.trackEvent(type, source, map);
    }
}
