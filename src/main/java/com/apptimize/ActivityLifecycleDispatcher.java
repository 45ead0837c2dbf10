/*
 * Receives the application's activity lifecycle callbacks and passes each one, in registration
 * order, to every registered ActivityLifecycleListener, dropping the Bundle arguments along the
 * way. Separately, it gathers ActivityListener events from onEvent into a list that is never
 * cleared. Each event goes to the ViewTreeTracker once one is set, and setTracker replays the
 * whole list to the new tracker.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleDispatcher implements ActivityEventSource, Application.ActivityLifecycleCallbacks {

    

	@Override
    public void addListener(ActivityLifecycleListener listener) {
		listeners.add(listener);
    }

    /**
     * Copy-on-write, so each callback loop iterates over a snapshot: a listener added during
     * dispatch is not called for that event, only for later ones.
     */
    private List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    

    private static final String tag = ActivityLifecycleDispatcher.class.getSimpleName();

    @Override
    public void onEvent(ActivityListener event) {
        // Stored before the tracker check, so a tracker set later still receives this event
        // through the replay in setTracker.
        events.add(event);
        if (tracker != null)
            tracker.track(event);


    }


    ViewTreeTracker tracker;
    private final List<ActivityListener> events = new CopyOnWriteArrayList<>();

    // The tracker of the hooked objects takes their listeners, also those given before it came
    void setTracker(ViewTreeTracker tracker) {
        this.tracker = tracker;
        // Replays every stored event, oldest first; a null argument throws here as soon as one
        // event has been stored.
        for (ActivityListener each : events) tracker.track(each);
    }

    // The application's activity callbacks, handed on to every listener
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifecycleListener each : listeners) each.onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleListener each : listeners) each.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleListener each : listeners) each.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleListener each : listeners) each.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleListener each : listeners) each.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityLifecycleListener each : listeners) each.onActivitySaveInstanceState(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleListener each : listeners) each.onActivityDestroyed(activity);
    }
}
