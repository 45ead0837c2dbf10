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
        SessionManager.access$600(sessionManager, session, key, value);
    }

    @Override
    public void remove(String key) {
        SessionManager.access$700(sessionManager, session, key);
    }

    @Override
    public void onEventsQueued(List<JsonRecord> events) {
        SessionManager.access$900(sessionManager, session, events);
    }

    @Override
    public void onPayloadsReady(List<JSONObject> payloads) {
        SessionManager.access$1000(sessionManager, session, payloads);
    }
}
