package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Keeps the connection of an upload that the server answered; it stays null when the upload failed.
 */
final class UploadResult implements ResponseCallback<JSONObject> {
    HttpURLConnection connection;

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(JSONObject result, HttpURLConnection connection) {
        // Only a successful answer keeps its connection, still open.
        this.connection = connection;
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        // The failure's connection may be null; it is closed and never kept, so connection stays
        // null.
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void onEnd() {
    }
}
