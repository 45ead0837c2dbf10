/*
 * Holds one configuration as a value whose fields are all final. The public constructor stamps it
 * with the current wall-clock time as its id and gives it no session. withEnrolledIds and
 * withSession return copies that keep that id, and toJson and fromJson carry every field, id and
 * session included, through a JSONObject and back.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration payload that the SDK keeps: the config node and where it came from (app, url hash, etag,
 * app and SDK versions), the variant ids forced on this device, the device tag, and whether it applies; when it
 * was made (its id) and the session that last stored it.
 * Written and read in its own JSON form.
 */
class StoredConfig {
    private final String appId;
    private final String eventName;
    private final String tracker;
    private final String appVersion;
    private final String sdkVersion;
    private final ConfigNode node;
    private final Set<Long> enrolledIds;
    private final String deviceTag;
    private final boolean enabled;
    private final long id;
    /**
     * Both session fields stay null until withSession sets them, and while null they leave no key
     * in the JSON.
     */
    private final Long sessionId;
    private final Long sessionStart;

    StoredConfig(String appId, String eventName, String tracker, String appVersion, String sdkVersion, ConfigNode node,
              Set<Long> enrolledIds, String deviceTag, boolean enabled) {
        // A new config takes the current time as its id, so two made in the same millisecond share
        // one.
        this(appId, eventName, tracker, appVersion, sdkVersion, node, enrolledIds, deviceTag, enabled,
                System.currentTimeMillis(), null, null);
    }

    private StoredConfig(String appId, String eventName, String tracker, String appVersion, String sdkVersion,
                      ConfigNode node, Set<Long> enrolledIds, String deviceTag, boolean enabled, long id,
                      Long sessionId, Long sessionStart) {
        this.appId = appId;
        this.eventName = eventName;
        this.tracker = tracker;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.node = node;
        // Copies the ids before wrapping them, so later changes to the caller's set don't show
        // here and callers of getEnrolledIds can't change this one; a null set throws
        // NullPointerException.
        this.enrolledIds = Collections.unmodifiableSet(new HashSet<Long>(enrolledIds));
        this.deviceTag = deviceTag;
        this.enabled = enabled;
        this.id = id;
        this.sessionId = sessionId;
        this.sessionStart = sessionStart;
    }

    StoredConfig withEnrolledIds(Set<Long> ids) {
        // Keeps id and session, so a config whose enrollment changes still counts as made at its
        // first time.
        return new StoredConfig(appId, eventName, tracker, appVersion, sdkVersion, node, ids, deviceTag, enabled, id,
                sessionId, sessionStart);
    }

    StoredConfig withSession(long sessionId, long sessionStart) {
        // The boxed values replace any earlier session; e.g. a config with id 500 given session 7
        // started at 1000 keeps id 500.
        return new StoredConfig(appId, eventName, tracker, appVersion, sdkVersion, node, enrolledIds, deviceTag, enabled,
                id, sessionId, sessionStart);
    }

    // When these settings were made, in wall clock milliseconds
    Long getId() {
        return id;
    }

    ConfigNode getNode() {
        return node;
    }

    String getEventName() {
        return eventName;
    }

    String getTracker() {
        return tracker;
    }

    Set<Long> getEnrolledIds() {
        return enrolledIds;
    }

    String getDeviceTag() {
        return deviceTag;
    }

    boolean isEnabled() {
        return enabled;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        json.put("eventName", eventName);
        json.put("tracker", tracker);
        json.put("appVersion", appVersion);
        json.put("sdkVersion", sdkVersion);
        // A null node is left out, and fromJson reads a missing node back as null.
        if (node != null) {
            json.put("node", node.toJson());
        }
        // The ids go out as a JSON array in the set's iteration order, which carries no meaning;
        // fromJson rebuilds a set from it.
        json.put("enrolledIds", new JSONArray(enrolledIds));
        json.put("deviceTag", deviceTag);
        json.put("enabled", enabled);
        json.put("id", id);
        // putOpt skips a null value, so an unset session leaves no key and fromJson's has checks
        // give null again.
        json.putOpt("sessionId", sessionId);
        json.putOpt("sessionStart", sessionStart);
        return json;
    }

    static StoredConfig fromJson(JSONObject json, SdkContext context) throws JSONException {
        JSONObject node = json.optJSONObject("node");
        // enrolledIds and enabled are required and a missing key throws JSONException, while
        // missing strings fall back to null and a missing id to 0.
        JSONArray ids = json.getJSONArray("enrolledIds");
        Set<Long> enrolledIds = new HashSet<Long>();
        for (int i = 0; i < ids.length(); i++) {
            enrolledIds.add(ids.getLong(i));
        }
        return new StoredConfig(json.optString("appId", null), json.optString("eventName", null),
                json.optString("tracker", null), json.optString("appVersion", null),
                json.optString("sdkVersion", null), node == null ? null : ConfigNode.fromJson(node, context),
                enrolledIds, json.optString("deviceTag", null), json.getBoolean("enabled"), json.optLong("id"),
                json.has("sessionId") ? json.getLong("sessionId") : null,
                json.has("sessionStart") ? json.getLong("sessionStart") : null);
    }
}
