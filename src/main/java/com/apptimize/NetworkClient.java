package com.apptimize;

import org.json.JSONObject;

/**
 * The SDK manager's network client: it checks whether a server endpoint answers.
 */
class NetworkClient {
    final ApiClient apiClient;

    NetworkClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Asks the endpoint for its JSON answer, on this thread: the callback has had onSuccess
     * (the endpoint answers) or onFailure (it does not) when this returns. The device id (null
     * when unknown) starts the request's id.
     */
    void checkEndpoint(String endpoint, String deviceId, ResponseCallback<JSONObject> callback) {
        // The same ApiClient sends the request and is handed to the parser; the parser's last
        // value is null here.
        apiClient.send(endpoint, new JsonResponseParser(apiClient, deviceId, null), callback);
    }
}
