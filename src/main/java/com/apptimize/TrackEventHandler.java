/*
 * Hook callback that reads the first argument of an intercepted call as an event name. It stores
 * that name with the dispatcher's delegate as an EVENT-scoped attribute, under a key built in the
 * static block.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Method;

class TrackEventHandler extends HookCallback {
    private static final String eventName;
    final EventDispatcher eventDispatcher;

    // Decodes the XOR-obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters. For example, index 3 uses key 71.
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        eventName = new String(chars).intern();
    }

    TrackEventHandler(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    @Override
    public void onInvoke(Method method, Object stub, Object[] args) {
        String event = (String) args[0];
        // Null or empty names return early, so no attribute is set for them.
        if (TextUtils.isEmpty(event)) {
            return;
        }
        eventDispatcher.delegate.setAttribute(AttributeScope.EVENT, eventName, event);
    }
}
