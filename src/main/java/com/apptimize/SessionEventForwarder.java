/*
 * Implements DatabaseEditor by forwarding each call to a SessionManager static helper, passing the
 * manager and the session field inherited from BaseSession. Property writes and removals, newly
 * queued events, and payloads that are ready all go through that one manager. For ready payloads,
 * the matching stored events are deleted.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class SessionEventForwarder extends BaseSession implements DatabaseEditor {

    final SessionManager sessionManager;

    public SessionEventForwarder(SessionManager sessionManager) {
        super(sessionManager);
        this.sessionManager = sessionManager;
    }

    @Override
    public void putString(String key, String value) {
        SessionManager.putProperty(sessionManager, session, key, value);
    }

    @Override
    public void remove(String key) {
        SessionManager.removeProperty(sessionManager, session, key);
    }

    @Override
    public void onEventsQueued(List<JsonRecord> events) {
        SessionManager.insertEvents(sessionManager, session, events);
    }

    @Override
    public void onPayloadsReady(List<JSONObject> payloads) {
        SessionManager.deleteEvents(sessionManager, session, payloads);
    }
}
