/*
 * Logs the life of a JSON request made for a session update. On success, it marks the owning
 * session confirmed when one response field holds an expected value. sessionFlow reaches that
 * session through its outer reference, and every log line uses UpdateSession's tag.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class JsonResponseHandler implements ResponseCallback<JSONObject> {
    final GuidPostAction sessionFlow;

    JsonResponseHandler(GuidPostAction sessionFlow) {
        this.sessionFlow = sessionFlow;
    }

    @Override
    public void onStart() {
        Logger.errorForced(UpdateSession.TAG, messages[1]);
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        Logger.errorForced(UpdateSession.TAG, messages[0]);
    }

    @Override
    public void onEnd() {
        Logger.debugForced(UpdateSession.TAG, messages[2]);
    }

    @Override
    public void onSuccess(JSONObject response, HttpURLConnection connection) {
        // optString does not throw when the field is missing, so a missing field simply fails the
        // comparison.
        if (messages[6].equals(response.optString(messages[5]))) {
            sessionFlow.outer.session.confirmed.set(true);
            Logger.debug(UpdateSession.TAG, messages[3]);
            // When BuildFlags.enabled is true, a confirmed response still falls through and is
            // logged as a warning with its full body; otherwise it returns here.
            if (!BuildFlags.enabled) return;
        }
        Logger.warning(UpdateSession.TAG, messages[4] + response.toString());
    }

    private static final String[] messages=new String[7];
    static{
        messages[0]=decode("");
        messages[1]=decode("");
        messages[2]=decode("");
        messages[3]=decode("");
        messages[4]=decode("");
        messages[5]=decode("");
        messages[6]=decode("");
    }

    // reverses the XOR encoding of the string table
    private static String decode(String encoded) {
        // Same position-keyed XOR pass as the other string tables, using this class's five keys.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0: key = 12; break;
                case 1: key = 54; break;
                case 2: key = 107; break;
                case 3: key = 68; break;
                default: key = 80; break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
