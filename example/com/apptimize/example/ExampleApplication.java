package com.apptimize.example;

import android.app.Application;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeBootstrap;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ExperimentController;

import java.util.Properties;

/**
 * The example host app: it starts the SDK when it is created, against the server that its setting names.
 */
public class ExampleApplication extends Application {
    // The SDK's server; ExampleRunner points it at the stand-in server on this machine
    static String serverUrl;
    /**
     * Set in onCreate and read by ExampleActivity. It is null until the application has been
     * created.
     */
    static ExperimentController sdk;

    @Override
    public void onCreate() {
        super.onCreate();
        ApptimizeBootstrap.initialize();
        Properties properties = new Properties();
        // the SDK's property names are blank in this build: the property "" holds the server's URL
        properties.setProperty("", serverUrl);
        sdk = Apptimize.start(this, "example-app-key", new ApptimizeOptions(), properties);
    }
}
