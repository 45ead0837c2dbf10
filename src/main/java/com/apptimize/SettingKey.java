package com.apptimize;

public interface SettingKey<T> {

    T resolve(String key);
}
