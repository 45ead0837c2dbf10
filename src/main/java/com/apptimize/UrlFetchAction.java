package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The body of a URL fetch: GET the URL and hand its JSON object, or null, to the callback.
 */
class UrlFetchAction extends Flags {
    /**
     * Never null; run reads its url, parser and callback on every call.
     */
    final UrlFetchTask task;

    UrlFetchAction(UrlFetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        JSONObject result = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                result = task.outer.parser.parse(in);
            }
        } catch (IOException | ResponseParseException e) {
            Logger.warningThrowable(UrlFetcher.logTag, task.url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs once after disconnect, with null on an I/O or parse failure. An unchecked exception
        // skips it.
        task.callback.onResult(result);
    }
}
