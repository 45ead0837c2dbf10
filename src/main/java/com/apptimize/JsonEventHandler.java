/*
 * Hook callback that reports an intercepted call as an event. The first argument is the type. The
 * second, when not null, is a JSONObject that JsonUtils turns into a map. Both go to the
 * dispatcher's delegate with the source given at construction.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Turns event dispatch calls which provide a type string + JSONObject into our map based event dispatch mechanism */
class JsonEventHandler extends HookCallback {
    private static final String logTag;

    // Decodes the XOR-obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters. For example, index 7 gives 7 % 5 = 2, so key
            // 108.
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        logTag = new String(chars).intern();
    }

    final EventDispatcher dispatcher;
    final EventSource source;

    JsonEventHandler(EventDispatcher dispatcher, EventSource source) {
        this.dispatcher = dispatcher;
        this.source = source;
    }

    @Override
    public void onInvoke(Method method, Object thiz, Object[] args) {
        String type = (String) args[0];
        Map properties = new HashMap();
        // A null second argument skips the JsonUtils call, and the delegate gets an empty HashMap.
        if (args[1] != null) {
            properties = JsonUtils.toStringMap((JSONObject) args[1]);
        }
        dispatcher.delegate.trackEvent(type, source, properties);
    }
}
