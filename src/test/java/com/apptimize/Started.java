package com.apptimize;

import java.lang.reflect.Field;
import java.util.Properties;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK through Apptimize.start, as a new process of the app would (the SDK manager is one per process).
 */
final class Started {
    static ExperimentController start(String serverUrl) throws Exception {
        // Clearing SdkManager's static instance and pendingConfig lets each start behave like the
        // first in a fresh process.
        for (String name : new String[] {"instance", "pendingConfig"}) {
            Field field = SdkManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Properties properties = new Properties();
        // A null URL leaves the property unset.
        if (serverUrl != null) {
            properties.setProperty("", serverUrl);
        }
        return Apptimize.start(RuntimeEnvironment.getApplication(), "key", new ApptimizeOptions(), properties);
    }
}
