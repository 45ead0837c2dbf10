package com.apptimize;

import org.json.JSONException;

/**
 * Applies a configuration that the server sent: its opt-out lists go to the cache store, the configuration (named
 * by the hash of the URLs it came from, and its revision) goes to the engine, and the session is stored with it.
 */
class ConfigResultAction extends Flags {
    final ConfigResultTask outer;

    ConfigResultAction(ConfigResultTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        SdkManager manager = outer.outer;
        // The response is logged before its body is applied.
        SdkManager.callLogResponse(manager, outer.connection);
        manager.cacheStore.updateFromJson(outer.result);
        try {
            V4Config config = V4Config.fromJson(outer.result, manager.deviceContext);
            manager.experimentManager.sendEventAsync(config, outer.requestId, String.valueOf(config.getRevision()), false);
        } catch (JSONException | ConfigException e) {
            Logger.warningThrowable(SdkManager.logTag, "The configuration could not be read", e);
            manager.deviceContext.getEventReporter().report(EventType.PARSE_ERROR, e);
        }
        // Runs whether or not the configuration was read.
        manager.reset();
    }
}
