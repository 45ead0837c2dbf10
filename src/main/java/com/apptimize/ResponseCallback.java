package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Receives the answer of one request: onStart before it is sent, then onSuccess with the parsed
 * answer or onFailure (with the connection, or null when none was made), then onEnd.
 */
interface ResponseCallback<T> {
    void onStart();

    void onSuccess(T result, HttpURLConnection connection);

    void onFailure(HttpURLConnection connection);

    void onEnd();
}
