package com.apptimize;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live session with the dashboard, while the app is in the foreground (ForegroundCallback tells it): its
 * Lifecycle (InitCallback) opens it with the hello, the attributes, the variables and the keys, and starts the
 * remote log on its transport; the dashboard's commands come back through the transport. Once the dashboard has
 * given a command, the session flushes: it sends the user's attributes again whenever they change.
 */
class EventReporter {
    static final String LOG_TAG = EventReporter.class.getSimpleName();

    final String userId;
    final String apiKey;
    final SdkContext settings;
    final Transport transport;
    volatile ReportListener listener;
    private final ExperimentManager engine;
    /**
     * Created before the constructor body runs, so the SessionTransport built there can be given
     * it. It holds this reporter while the reporter is still being built.
     */
    private final Lifecycle session = new InitCallback(this);
    private boolean enabled;
    /**
     * Volatile, so that a change made through setFlushing is seen by onAttributesChanged, even
     * when the two run on different threads.
     */
    private volatile boolean flushing;

    /**
     * @param dashboardUrl the dashboard's address, from the SDK's settings.
     */
    EventReporter(ExperimentManager engine, String userId, String apiKey, String dashboardUrl, SdkContext settings) {
        this.engine = engine;
        this.userId = userId;
        this.apiKey = apiKey;
        this.settings = settings;
        this.transport = new SessionTransport(dashboardUrl, session);
    }

    void setListener(ReportListener listener) {
        this.listener = listener;
    }

    // The session runs while the reporter is enabled
    synchronized void setEnabled(boolean enabled) {
        // Setting the value the reporter already has does nothing, so the session is never started
        // or stopped twice in a row.
        if (enabled != this.enabled) {
            this.enabled = enabled;
            if (enabled) {
                session.start();
            } else {
                session.stop();
            }
        }
    }

    void setFlushing(boolean flushing) {
        this.flushing = flushing;
        if (flushing) {
            // Turning flushing on sends the current attributes at once, without waiting for their
            // next change.
            send("attributes", engine.getAttributes());
        }
    }

    void onAttributesChanged() {
        if (flushing) {
            send("attributes", engine.getAttributes());
        }
    }

    // A command of the dashboard: the session flushes from now on, sends its variables and keys afresh, and hands
    // the command to its listener (the tracked views)
    void handleCommand(JSONObject command, SdkContext settings) {
        setFlushing(true);
        sendVariables();
        sendKeys();
        // The listener is read once into a local, so a setListener(null) between the check and the
        // call cannot cause a NullPointerException.
        ReportListener current = listener;
        if (current != null) {
            current.onCommand(command);
        }
    }

    // The value of each variable of the user's current configuration
    void sendVariables() {
        Map<String, Object> values = new HashMap<String, Object>();
        Target state = engine.getCurrentState();
        if (state != null) {
            // Both maps go into one map. A name found in both keeps the index from the experiments
            // map, because that map is read second.
            for (Map<String, VariableState> variables : Arrays.asList(state.getVariantsByName(),
                    state.getExperimentsByName())) {
                for (Map.Entry<String, VariableState> variable : variables.entrySet()) {
                    values.put(variable.getKey(), variable.getValue().getIndex());
                }
            }
        }
        send("variables", values);
    }

    // The keys of the user's current configuration
    void sendKeys() {
        Target state = engine.getCurrentState();
        // With no configuration yet, an empty set is still sent.
        send("keys", state != null ? state.getKeys() : Collections.emptySet());
    }

    private void send(String name, Object value) {
        JSONObject message = new JSONObject();
        try {
            message.put(name, JSONObject.wrap(value));
        } catch (JSONException e) {
            // A value that cannot be put into JSON is logged, and no message is sent.
            Logger.errorThrowable(LOG_TAG, name, e);
            return;
        }
        transport.send(message);
    }
}
