/*
 * Handles the outcome of a StartupTask's config request. Success passes the JSON, the connection
 * and the task's urlsHash to SdkManager.setPendingConfig, then logs. Failure logs a warning and
 * calls callShutdown(false). onStart and onEnd each log at verbose level and call
 * callShutdown(true). Every log message is taken from the strings table that the static
 * initializer fills.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class StartupConfigCallback implements ResponseCallback<JSONObject> {

    final StartupTask outer;
    /**
     * Four log messages: index 0 for end, 1 for failure, 2 for success and 3 for start.
     */
    private static final String[] strings;

    StartupConfigCallback(StartupTask outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(JSONObject data, HttpURLConnection connection) {

        // The urlsHash is read from the owning task at the time the response arrives.
        SdkManager.setPendingConfig(data, connection, outer.urlsHash);
        Logger.infoForced(SdkManager.logTag, strings[2]);
    }

    @Override
    public void onFailure(HttpURLConnection errorResponse) {
        Logger.warningForced(SdkManager.logTag, strings[1]);

        // Failure is the only path here that passes false to callShutdown.
        SdkManager.callShutdown(false);
    }

    @Override
    public void onStart() {
        Logger.verboseForced(SdkManager.logTag, strings[3]);

        // onStart and onEnd make the same call, with true.
        SdkManager.callShutdown(true);
    }

    @Override
    public void onEnd() {
        Logger.verboseForced(SdkManager.logTag, strings[0]);

        SdkManager.callShutdown(true);
    }

    static {
        // Slots are written in the order 0, 1, 2, 3. The default case handles the first pass, case
        // 0 the second, and case 1 the third. Case 2 writes slot 3 and publishes the table to
        // strings.
        String[] table = new String[4];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextCase = -1;
        next: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int remaining = length;
            char[] buffer = chars;
            int mode;
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char c = work[index];
                        int key;
                        // The key cycles every five positions; for example, position 9 gives 9 % 5
                        // = 4, so the default key 7.
                        switch (pos % 5) {
                            case 0:
                                key = 42;
                                break;
                            case 1:
                                key = 59;
                                break;
                            case 2:
                                key = 36;
                                break;
                            case 3:
                                key = 119;
                                break;
                            default:
                                key = 7;
                                break;
                        }
                        work[index] = (char) (c ^ key);
                        pos++;
                        if ((remaining = remaining) != 0) {
                            break;
                        }
                        work = buffer;
                        index = remaining;
                    }
                    mode = 1;
                    continue;
                }
                if ((remaining = remaining) <= pos) {
                    // When the position has passed the last character, the buffer is interned and
                    // stored in the current slot.
                    String decoded = new String(buffer).intern();
                    int index = remaining;
                    switch (currentCase) {
                        case 0:
                            target[slot] = decoded;
                            target = table;
                            slot = 2;
                            encoded = "";
                            nextCase = 1;
                            continue next;
                        case 1:
                            target[slot] = decoded;
                            target = table;
                            slot = 3;
                            encoded = "";
                            nextCase = 2;
                            continue next;
                        case 2:
                            target[slot] = decoded;
                            // strings stays unassigned until the last slot is written, so the
                            // callbacks only ever see the full table.
                            strings = table;
                            break next;
                        default:
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextCase = 0;
                            continue next;
                    }
                }
                mode = 0;
            }
        }
    }
}
