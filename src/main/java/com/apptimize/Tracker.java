package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote log: forced log lines go to the live session's transport. Lines recorded before the
 * session starts wait in a backlog. It never logs through Logger, which calls it.
 */
final class Tracker {
    private static final int BACKLOG_SIZE = 100;

    private static final RingBuffer<JSONObject> backlog = new RingBuffer<JSONObject>(BACKLOG_SIZE);
    private static Transport transport;

    private Tracker() {
    }

    static void record(String level, String tag, String message, Throwable throwable) {
        JSONObject line = new JSONObject();
        try {
            line.put("level", level);
            line.put("tag", tag);
            line.put("message", message);
            if (throwable != null) {
                line.put("throwable", android.util.Log.getStackTraceString(throwable));
            }
        } catch (JSONException e) {
            // A line that can't be built is dropped silently: logging the error through Logger
            // would call back here.
            return;
        }
        Transport current;
        synchronized (Tracker.class) {
            current = transport;
            if (current == null) {
                backlog.add(line);
                return;
            }
        }
        // Sent outside the lock, so a slow transport doesn't block other callers.
        current.send(line);
    }

    static void start(Transport sessionTransport) {
        List<JSONObject> pending;
        synchronized (Tracker.class) {
            // Set and drained under one lock, so no line lands in the backlog after the drain.
            transport = sessionTransport;
            pending = backlog.drain();
        }
        // Sent outside the lock; lines recorded meanwhile go straight to the transport and may
        // arrive before the backlog.
        for (JSONObject line : pending) {
            sessionTransport.send(line);
        }
    }

    static synchronized void stop() {
        transport = null;
    }
}
