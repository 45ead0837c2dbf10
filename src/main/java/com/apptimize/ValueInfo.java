package com.apptimize;

/**
 * A value registered with PersistentStore: how its stored text is read, and the callback that holds it.
 */
final class ValueInfo<T> {
    /**
     * Both fields stay null until set after construction.
     */
    SettingKey<T> key;
    ValueCallback<T> callback;
}
