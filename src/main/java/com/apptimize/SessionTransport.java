package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live session's channel to the dashboard, at the address that the settings give: each message is posted
 * there, in order, on the session's own thread, and an answer that holds a command goes to the session. It logs
 * nothing, since the remote log sends through it.
 */
final class SessionTransport implements Transport {
    /**
     * One thread, so messages are posted one at a time in the order sent.
     */
    private final Executor thread = ExecutorFactory.create(EventReporter.LOG_TAG, 1, new ThreadFactoryImpl());
    private final String url;
    private final Lifecycle session;

    SessionTransport(String url, Lifecycle session) {
        this.url = url;
        this.session = session;
    }

    @Override
    public void send(JSONObject message) {
        // Encoded on the caller's thread, so later changes to the message do not reach the post.
        final byte[] body = message.toString().getBytes(StandardCharsets.UTF_8);
        thread.execute(() -> post(body));
    }

    private void post(byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            JSONObject answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new JSONObject(new String(Strings.readAll(in), StandardCharsets.UTF_8));
            }
            // An empty answer carries no command and is not passed on.
            if (answer.length() > 0) {
                session.configure(answer);
            }
        } catch (IOException | JSONException e) {
            // the dashboard is not there or did not answer a command: the message is dropped
        } finally {
            if (connection != null) {
                // Each post opens and releases its own connection.
                connection.disconnect();
            }
        }
    }
}
