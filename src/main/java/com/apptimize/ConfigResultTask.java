package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a configuration that the server sent, on the SDK's worker: its opt-out lists go to the cache store, the
 * configuration (named by the hash of the URLs it came from, and its revision) goes to the engine, and the
 * session is stored with it.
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
        SdkManager.access$600(outer, connection);
        outer.callbacks.updateFromJson(result);
        try {
            Experiment2 config = Experiment2.fromJson(result, outer.deviceContext);
            outer.settings.sendEventAsync(config, requestId, String.valueOf(config.getRevision()), false);
        } catch (JSONException | ConfigException e) {
            Logger.warningThrowable(SdkManager.logTag, "The configuration could not be read", e);
            outer.deviceContext.getEventReporter().report(EventType.PARSE_ERROR, e);
        }
        outer.reset();
    }
}
