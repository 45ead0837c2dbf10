package com.apptimize.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.apptimize.stubs.StandInServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example host app under Robolectric against the stand-in server: mvn -q test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRunner {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts on a temporary file that holds an empty JSON object, "{}".
        File config = File.createTempFile("config", ".json");
        config.deleteOnExit();
        Files.write(config.toPath(), "{}".getBytes("UTF-8"));
        server = StandInServer.start(config);
        // This runs before any test, and Robolectric creates ExampleApplication for each test, so
        // onCreate always finds the URL set.
        ExampleApplication.serverUrl = server.url("/");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Test
    public void runTheExample() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // the SDK's callbacks and uploads come on the main looper and the SDK's threads
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The count covers only the uploads that arrived within that wait.
        ExampleActivity.print("uploads that reached the server", server.uploads().size());
    }
}
