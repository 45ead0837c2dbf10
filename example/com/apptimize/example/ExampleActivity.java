/*
 * Runs when the activity is created and drives the controller that ExampleApplication started,
 * calling its public jobs one after another and printing each result through print. Listeners are
 * added before tests run and events are tracked. Attributes are set before they are read back, and
 * the user switches come last among the attribute calls. A second start with a different property
 * name shows how a refused start is reported.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeException;
import com.apptimize.ApptimizeInstantUpdateOrWinnerInfo;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeTestInfo;
import com.apptimize.ApptimizeVar;
import com.apptimize.AttributeScope;
import com.apptimize.EventSource;
import com.apptimize.ExperimentController;
import com.apptimize.ExperimentManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The example's screen: it uses each job of the SDK and prints what each returned.
 */
public class ExampleActivity extends Activity {
    /**
     * Every output line is the "[example] " prefix, the job, then the result's string form; string
     * concatenation prints a null result as null.
     */
    static void print(String job, Object result) {
        System.out.println("[example] " + job + ": " + result);
    }

    // A code block test of the app: its baseline and one variant
    public static class BannerTest extends ApptimizeTest {
        public void baseline() {
            print("code block", "baseline ran");
        }

        public void variation1() {
            print("code block", "variation1 ran");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application.onCreate runs before any activity is created, so the static sdk field is
        // already set here.
        final ExperimentController sdk = ExampleApplication.sdk;
        // The engine behind the controller, used further down for forced variants and uploads.
        ExperimentManager engine = sdk.getRepository();

        // the start and its options
        print("device id", sdk.getDeviceId());
        // The three option readers are static and read the same Properties object that the
        // controller returns.
        print("server URL option", ExperimentController.getServerUrl(sdk.getProperties()));
        print("auto start option", ExperimentController.isAutoStart(sdk.getProperties()));
        print("polling interval option", ExperimentController.getPollingInterval(sdk.getProperties()));
        // This Properties object uses a name that ExampleApplication does not use, so the start
        // below may throw ApptimizeException; the catch turns that into a printed line instead of
        // ending onCreate.
        Properties misspelt = new Properties();
        misspelt.setProperty("serverUrl", ExampleApplication.serverUrl);
        try {
            Apptimize.start(this, "example-app-key", new ApptimizeOptions(), misspelt);
        } catch (ApptimizeException e) {
            print("start with a misspelt property name", "refused: " + e);
        }

        // callbacks, on the main thread
        sdk.addExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            public void onExperimentRun(String experimentName, String variantName, boolean firstRun) {
                print("experiment run", experimentName + "/" + variantName + " first=" + firstRun);
            }
        });
        sdk.addTestRunListener(new Apptimize.OnTestRunListener() {
            public void onTestRun(ApptimizeTestInfo testInfo, Apptimize.IsFirstTestRun isFirstTestRun) {
                print("test run", testInfo.getTestName() + " " + isFirstTestRun);
            }
        });
        sdk.addEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolledInTest(ApptimizeTestInfo testInfo) {
                print("enrolled", testInfo.getTestName());
            }

            public void onUnenrolledInTest(ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
                print("unenrolled", testInfo.getTestName() + " " + reason);
            }
        });
        sdk.addProcessedListener(new Apptimize.OnExperimentsProcessedListener() {
            public void onExperimentsProcessed() {
                print("experiments processed", "yes");
            }
        });

        // dynamic variables
        print("variable greeting", sdk.getVariableValue(new ApptimizeVar<String>("greeting", "Hello")));
        print("variable discount", sdk.getVariableValue(new ApptimizeVar<Double>("discount", 0.1)));

        // code block tests: the configuration names the variant method, else baseline() runs
        print("code block test Banner", "returned " + sdk.runTest("Banner", new BannerTest()));
        // Checkout reuses the BannerTest class under another test name, so the same two methods
        // serve both names.
        print("code block test Checkout", "returned " + sdk.runTest("Checkout", new BannerTest()));
        // runTestMethod names the variant method itself instead of leaving the choice to the
        // configuration.
        print("code block method variation1", "returned " + sdk.runTestMethod(new BannerTest(), "Banner", "variation1"));

        // events and metrics
        sdk.trackEvent("add to cart", EventSource.METRIC, Collections.<String, Object>singletonMap("items", 2));
        sdk.trackEvent("checkout", EventSource.METRIC, Collections.<String, Object>singletonMap("total", 9.5));
        sdk.setUserIdentifier("signed in");
        sdk.addDoubleAttribute("spent", 9.5);
        sdk.setDoubleAttribute("balance", 20.0);
        print("events", "tracked add to cart, checkout, signed in; spent +9.5, balance 20.0");

        // targeting attributes
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("plan", "gold");
        attributes.put("age", 31);
        sdk.updateAttributes(attributes);
        sdk.setAttribute(AttributeScope.SESSION, "screen", "home");
        sdk.putAttributes(AttributeScope.CUSTOMER, Collections.<String, Object>singletonMap("tier", 2));
        print("user attributes", sdk.getAttributes(AttributeScope.USER));
        print("user value plan", sdk.getUserValue("plan"));
        print("session value screen", sdk.getScopedValue(AttributeScope.SESSION, "screen"));
        // The clear comes after the screen value was read, so the next print shows the SESSION
        // scope after it has been emptied.
        sdk.clearAttributes(AttributeScope.SESSION);
        print("session attributes after clearing", sdk.getAttributes(AttributeScope.SESSION));

        // switching the user
        sdk.switchUser("ann");
        print("user", sdk.getUserId() + ", user attributes " + sdk.getAttributes(AttributeScope.USER));
        sdk.switchUser("bob");
        print("user", sdk.getUserId() + ", customer attributes " + sdk.getAttributes(AttributeScope.CUSTOMER));

        // test information
        Map<String, ApptimizeTestInfo> tests = sdk.getTestInfos();
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> updates = sdk.getInstantUpdates();
        print("tests", tests.keySet());
        print("winners and instant updates", updates.keySet());
        print("tests by id", sdk.getEventsByTime());

        // forced variants
        engine.addEnrolledId(101L);
        engine.addEnrolledId(102L);
        engine.removeEnrolledId(102L);
        engine.pushState();
        engine.pushSessionState();
        print("state id after forcing variants", engine.getCurrentStateId());
        engine.clearEnrolled();

        // uploads
        engine.sendPendingRequests();
        print("pending requests", "sent");
    }
}
