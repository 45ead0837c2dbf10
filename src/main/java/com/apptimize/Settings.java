package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * What the behaviour nodes of a configuration set for this user (SettingsBuilder's value): the id bounds,
 * the tag lists, the names and the attributes. A null field is one that no node set.
 */
final class Settings {
    /**
     * Shared by every caller that finds no node setting anything.
     */
    static final Settings DEFAULT = new Settings(null, null, null, null, null, null, null, null, null);

    final Long sinceId;
    final Long untilId;
    final Long maxId;
    final Long minId;
    final List<String> includeTags;
    final List<String> excludeTags;
    final List<String> names;
    final List<String> hashtags;
    final Map<String, String> attributes;

    /**
     * The lists and the map are kept as given, not copied.
     */
    Settings(Long sinceId, Long untilId, Long maxId, Long minId, List<String> includeTags, List<String> excludeTags,
             List<String> names, List<String> hashtags, Map<String, String> attributes) {
        this.sinceId = sinceId;
        this.untilId = untilId;
        this.maxId = maxId;
        this.minId = minId;
        this.includeTags = includeTags;
        this.excludeTags = excludeTags;
        this.names = names;
        this.hashtags = hashtags;
        this.attributes = attributes;
    }
}
