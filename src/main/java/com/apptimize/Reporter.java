package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's upload channel: it POSTs the engine's results, metrics, attributes and pending event
 * rows to the server (its ApiClient holds the address that the settings give), and runs the engine's
 * uploads on the SDK's timer, one at a time: soon after a change (scheduleUpload) or at once
 * (requestUpdate). It is also the event tracker's sender.
 */
final class Reporter implements RequestSender {
    static final String TAG = Reporter.class.getSimpleName();
    // A scheduled upload waits this long, so that the changes of a moment go up together
    static final long UPLOAD_DELAY_MS = 2000L;

    final ApiClient apiClient;
    private final DelayedRunner timer;
    /**
     * Volatile, so the uploads that the timer runs see the source set by attach on another thread.
     */
    volatile ExperimentManager source;

    Reporter(ApiClient apiClient, SdkContext sdk) {
        this.apiClient = apiClient;
        // One timer runs every upload, which keeps them from overlapping.
        this.timer = sdk.getTimeSource().newSimpleRequest(new UploadTask(this));
    }

    void attach(ExperimentManager source) {
        this.source = source;
    }

    void requestUpdate() {
        // Runs at once, without waiting UPLOAD_DELAY_MS.
        timer.runNow();
    }

    void scheduleUpload() {
        // Each call schedules the upload 2000 ms ahead, so changes made within that window go up
        // in one upload.
        timer.scheduleAfter(UPLOAD_DELAY_MS);
    }

    void shutdown() {
        timer.cancel();
    }

    /**
     * Posts one upload and waits for the server's answer.
     *
     * @return the answered connection, for the event tracker to acknowledge the rows; null on failure.
     */
    HttpURLConnection upload(List<ListItem> records, StoredConfig settings, Update update, Map<String, Object> userAttributes,
                             Map<String, Object> attributes, long version, List<JSONObject> pendingRows, Target target) {
        String body;
        // A field that cannot be written drops the whole upload before any network use.
        try {
            JSONObject json = new JSONObject();
            json.put("records", ListItem.toJson(records));
            json.put("settings", settings.toJson());
            json.put("metrics", update.toJson());
            json.put("userAttributes", JsonUtils.toJsonObject(userAttributes));
            json.put("attributes", JsonUtils.toJsonObject(attributes));
            json.put("version", version);
            json.put("events", new JSONArray(pendingRows));
            json.put("experimentIds", new JSONArray(target.getExperimentIds()));
            body = json.toString();
        } catch (JSONException e) {
            Logger.errorThrowable(TAG, "The upload could not be written", e);
            return null;
        }
        UploadResult result = new UploadResult();
        apiClient.send(new JsonResponseParser(apiClient, DeviceId.get(), body), result);
        // Null when the send failed, as the contract above states.
        return result.connection;
    }
}
