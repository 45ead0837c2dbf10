/*
 * Contract for adding start, session, device, user, event and error data to a server JSON object,
 * plus a reset method.
 */
package com.apptimize;

import org.json.JSONObject;

public interface DataWriter {
    void appendStartData(JSONObject serverDataJSON);
    void appendSessionData(JSONObject serverDataJSON);
    void appendDeviceData(JSONObject serverDataJSON);
    void appendUserData(JSONObject serverDataJSON);
    void appendEventData(JSONObject serverDataJSON);
    void appendErrorData(JSONObject serverDataJSON);
    void reset();
}
