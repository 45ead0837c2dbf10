package com.apptimize;

import java.util.Locale;

/**
 * The scopes of the targeting attributes; a key in a scope is stored with the scope's prefix.
 */
public enum AttributeScope {
    USER,
    CUSTOMER,
    SERVER,
    ENROLLMENT,
    PROFILE,
    SESSION,
    IDENTITY,
    ACCOUNT,
    EVENT,
    DEFAULT;

    String getPrefix() {
        // Locale.ROOT keeps the prefix the same under any device locale, e.g. USER gives "user:".
        return name().toLowerCase(Locale.ROOT) + ':';
    }

    // The key without the prefix, or null when the key is not in this scope
    String getUnqualifiedKey(String key) {
        // The match is case-sensitive: "USER:x" is not in USER's scope.
        return key.startsWith(getPrefix()) ? key.substring(getPrefix().length()) : null;
    }
}
