package com.apptimize;

import org.json.JSONObject;

/**
 * The live session's channel to the dashboard.
 */
interface Transport {
    /**
     * Tracker calls this outside its lock, so calls may come from several threads at once.
     */
    void send(JSONObject message);
}
