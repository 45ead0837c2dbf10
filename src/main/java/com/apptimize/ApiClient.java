package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The SDK's client of the server's API: it sends requests over HttpURLConnection and hands their
 * answers to a ResponseCallback. The server's address is given to it; it holds none of its own.
 */
class ApiClient {
    static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Applied separately to connecting and to each read, so one request can take well over 30 s
     * before it fails.
     */
    private static final int TIMEOUT_MS = 30000;
    private static final String REQUEST_ID_HEADER = "X-Request-Id";

    final ResponseParser parser = new ResponseParser();
    final String prefix;
    final Random random = new Random();
    private final String baseUrl;

    /**
     * @param baseUrl the server's address, from the SDK's settings.
     * @param prefix  the part of each request id that names this client.
     */
    ApiClient(String baseUrl, String prefix) {
        this.baseUrl = baseUrl;
        this.prefix = prefix;
    }

    /** Sends a request to its path below this client's address. */
    <T> void send(ResponseHandler<T> request, ResponseCallback<T> callback) {
        // Plain concatenation: a base ending in "/" and a path "config" give base + "config", and
        // a path that also starts with "/" yields a double slash.
        send(baseUrl + request.path, request, callback);
    }

    /**
     * Sends a request to the given address (a POST when it has a body, else a GET) and waits for
     * its answer; the callback is called on this thread.
     */
    <T> void send(String url, ResponseHandler<T> request, ResponseCallback<T> callback) {
        // onStart, and onEnd from the finally block, frame every call, failures included. onEnd
        // comes after onSuccess or onFailure.
        callback.onStart();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (request.id != null) {
                connection.setRequestProperty(REQUEST_ID_HEADER, request.id);
            }
            // Without a body the method stays HttpURLConnection's default, GET.
            if (request.body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Only 2xx counts as success. Codes below 200, 3xx and up, and the -1 that
            // getResponseCode gives for a reply that is not valid HTTP all go to onFailure without
            // the body being read.
            if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE) {
                Logger.warning(TAG, url + " " + code);
                callback.onFailure(connection);
                return;
            }
            T result;
            try (InputStream in = connection.getInputStream()) {
                result = request.parse(in);
            }
            callback.onSuccess(result, connection);
        } catch (IOException e) {
            Logger.warningThrowable(TAG, url, e);
            callback.onFailure(connection);
        } finally {
            callback.onEnd();
        }
    }
}
