/*
 * Accumulates query settings, starting from an existing Settings object: id bounds, tag and name
 * lists, hashtags and an attribute map. merge overlays only the non-null fields of another
 * Settings, setAttribute adds one attribute entry, and build passes all nine current fields to the
 * Settings constructor. Lists and maps are held by reference, not copied; the one exception is the
 * attribute map, which setAttribute replaces with a new map.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsBuilder {

    private Long sinceId;
    private Long untilId;
    private Long maxId;
    private Long minId;
    private List<String> includeTags;
    private List<String> excludeTags;
    private List<String> names;
    private List<String> hashtags;
    private Map<String, String> attributes;

    public SettingsBuilder(Settings settings) {
        sinceId = settings.sinceId;
        untilId = settings.untilId;
        maxId = settings.maxId;
        minId = settings.minId;
        includeTags = settings.includeTags;
        excludeTags = settings.excludeTags;
        names = settings.names;
        hashtags = settings.hashtags;
        attributes = settings.attributes;
    }

    /**
     * Starts from Settings.DEFAULT, so any field not later set keeps its default value.
     */
    public static SettingsBuilder create() {
        return new SettingsBuilder(Settings.DEFAULT);
    }

    /**
     * A null field in other leaves the current value in place, so merge cannot clear a field back
     * to null; a null other changes nothing.
     */
    public SettingsBuilder merge(Settings other) {
        if (other == null) {
            return this;
        }
        if (other.sinceId != null) {
            sinceId = other.sinceId;
        }
        if (other.untilId != null) {
            untilId = other.untilId;
        }
        if (other.maxId != null) {
            maxId = other.maxId;
        }
        if (other.minId != null) {
            minId = other.minId;
        }
        if (other.includeTags != null) {
            includeTags = other.includeTags;
        }
        if (other.excludeTags != null) {
            excludeTags = other.excludeTags;
        }
        if (other.names != null) {
            names = other.names;
        }
        if (other.hashtags != null) {
            hashtags = other.hashtags;
        }
        if (other.attributes != null) {
            attributes = other.attributes;
        }
        return this;
    }

    static private final String attributeKey;

    static {
        attributeKey = "".intern();
    }

    /**
     * A fresh map is built rather than mutating attributes in place, so a map shared with an
     * earlier Settings stays unchanged. A null argument leaves the attributes as they were.
     */
    public SettingsBuilder setAttribute(String existingUserId) {
        if (existingUserId != null) {
            Map<String, String> values = new HashMap<>(attributes);
            values.put(attributeKey, existingUserId);
            attributes = values;
        }
        return this;
    }

    public Settings build() {
        return new Settings(sinceId, untilId, maxId, minId, includeTags, excludeTags, names, hashtags, attributes);
    }
}
