/*
 * Contract for components that can be started, stopped and reconfigured from a JSON object.
 */
package com.apptimize;

import org.json.JSONObject;

public interface Lifecycle {
    void start();
    void stop();
    void configure(JSONObject configuration);
}
