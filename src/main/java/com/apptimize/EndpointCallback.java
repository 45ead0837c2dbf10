package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Takes the answer of an endpoint check made with a key: the endpoint passes when it answered with JSON.
 */
class EndpointCallback implements ResponseCallback<JSONObject> {
    final SdkManager outer;
    final AtomicBoolean success;

    /**
     * The key is not kept.
     */
    EndpointCallback(SdkManager outer, AtomicBoolean success, String key) {
        this.outer = outer;
        this.success = success;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(JSONObject result, HttpURLConnection connection) {
        // Any JSON body counts and is not read; success is only ever set to true, so a failure
        // leaves it as the caller set it.
        success.set(true);
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        // Only a failed answer is logged here.
        SdkManager.callLogResponse(outer, connection);
    }

    @Override
    public void onEnd() {
    }
}
