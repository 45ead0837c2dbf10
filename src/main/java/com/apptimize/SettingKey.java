package com.apptimize;

import org.json.JSONException;

public interface SettingKey<T> {

    T resolve(String value) throws JSONException;
}
