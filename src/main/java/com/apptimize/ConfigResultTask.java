package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * A configuration that the server sent, as the SDK's worker takes it: the worker hands it to the pool
 * (ConfigResultAction), since applying it waits on the engine, which may be waiting on the worker.
 */
class ConfigResultTask extends Flags {
    final SdkManager outer;
    final JSONObject result;
    final HttpURLConnection connection;
    final String requestId;

    ConfigResultTask(SdkManager outer, JSONObject result, HttpURLConnection connection, String requestId) {
        this.outer = outer;
        this.result = result;
        this.connection = connection;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // Nothing is done on the worker itself; the action reads this task's fields later, when
        // the pool runs it.
        ExecutorFactory.submit(SdkManager.logTag, new ConfigResultAction(this));
    }
}
