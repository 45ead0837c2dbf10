/*
 * Hook callback that runs after an intercepted call returns. If the result is a View or null, it
 * passes the result to the view tracker together with the object the call was made on. Any other
 * result is logged as an error under the tracker's tag, formatted with a string built in the
 * static block.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

class LogViewHandler extends HookCallback {
    private static final String logFormat;
    final ViewTreeTracker viewTracker;

    // Decodes the XOR-obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The index mod 5 picks the key. For example, index 6 gives 6 % 5 = 1, so key 75.
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        logFormat = new String(chars).intern();
    }

    LogViewHandler(ViewTreeTracker viewTracker) {
        this.viewTracker = viewTracker;
    }

    @Override
    public void onResult(Method method, Object thiz, Object[] args, Object view) {
        // Null passes this check, so trackView can receive a null view. Casting null does not
        // throw.
        if (view == null || view instanceof View) {
            viewTracker.trackView(thiz, (View) view);
        } else {
            Logger.error(ViewTreeTracker.tag, String.format(logFormat, view));
        }
    }
}
