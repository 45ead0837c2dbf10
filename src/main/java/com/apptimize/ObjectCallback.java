package com.apptimize;

import org.json.JSONObject;

/**
 * Receives what a URL fetch got: the JSON object, or null when the fetch failed.
 */
interface ObjectCallback {
    /**
     * Implementations must check for null before reading the result.
     */
    void onResult(JSONObject result);
}
