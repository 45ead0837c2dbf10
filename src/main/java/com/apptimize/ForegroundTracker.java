/*
 * Follows whether the app is in the foreground or the background, driven by activity lifecycle
 * events, and relays changes to registered AppLifecycleListeners. The first activity started while
 * none are tracked leads to dispatchStart, which moves the state to ACTIVE. onBackground moves
 * INITIAL or ACTIVE to PENDING and either runs the timer now or reschedules it.
 * onBackgroundSettled, when called, turns PENDING into SETTLED and notifies listeners. State is
 * checked and changed under the object's monitor, while listener callbacks run outside it. A newly
 * added listener is first given a replay of the last recorded visibility for the current activity.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundTracker implements LifecycleListenerRegistry, ForegroundMonitor, AppLifecycleSource {
    private static final String TAG = ForegroundTracker.class.getSimpleName();
    /**
     * Copied into a local buildFlag by several methods. When it is nonzero, the switches below
     * fall through into later cases, and the dispatch loops stop after the first listener.
     */
    public static int debugFlag;

    private final SessionHandler sessionHandler;
    /**
     * A copy-on-write list lets the dispatch loops iterate without the lock while addListener
     * appends from another thread.
     */
    private List<SessionListenerWrapper> listeners = new CopyOnWriteArrayList<>();
    /**
     * Backed by a WeakHashMap, so an entry disappears once its Activity is garbage-collected.
     */
    Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<>());

    private Set<Activity> pausedActivities = Collections.newSetFromMap(new WeakHashMap<>());
    private DelayedRunner timer;
    /**
     * Transitions are: INITIAL or ACTIVE to PENDING in onBackground, PENDING to SETTLED in
     * onBackgroundSettled, and INITIAL, PENDING or SETTLED to ACTIVE in dispatchStart.
     */
    private TrackerState state;
    /**
     * Records the kind of the last event sent to listeners, so dispatchTo can replay it to late
     * subscribers.
     */
    private Visibility visibility = Visibility.NONE;

    private final SdkContext sdk;
    /**
     * Starts empty, so dispatchTo replays nothing until a start has been dispatched.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ForegroundTracker(ActivityEventSource eventSource, SdkContext sdk, SessionHandler sessionHandler) {
        int buildFlag = debugFlag;
        this.sessionHandler = sessionHandler;
        this.sdk = sdk;
        // One timer is created per tracker; onBackground reuses it through runNow and reschedule.
        timer = sdk.getTimeSource().newSimpleRequest(new BackgroundTimeoutTask(this));
        state = TrackerState.INITIAL;

        if (eventSource != null) {
            // With a null source no lifecycle listener is attached, so activity events arrive only
            // through the static call helpers.
            eventSource.addListener(new ActivityLifecycleTracker(this));
        }
        if (buildFlag != 0) {
            Flags.toggle = !Flags.toggle;
        }
    }


    @Override
    public void addListener(AppLifecycleListener listener) {
        // The replay happens before the listener joins the list, so its first callbacks reflect
        // the state at the moment of subscribing.
        dispatchTo(listener);
        // The loops call this SessionListenerWrapper, which also holds the sessionHandler, rather
        // than the raw listener.
        listeners.add(new SessionListenerWrapper(sessionHandler, listener));
    }

    // Whether the listeners were last told that the app is in the background (or of nothing yet)
    @Override
    public synchronized boolean isInBackground() {
        // INITIAL counts as background, so isActive is false before any activity has started.
        return state == TrackerState.INITIAL || state == TrackerState.SETTLED;
    }

    // Whether the app is in the foreground
    @Override
    public boolean isActive() {
        return !isInBackground();
    }

    private void dispatchTo(AppLifecycleListener listener) {
        int buildFlag = debugFlag;
        // A reference that was never set, or whose Activity has been collected, yields null and
        // nothing is replayed.
        Activity activity = currentActivity.get();
        if (activity == null) {
            return;
        }

        // a set build flag falls through to the later cases
        switch (visibility) {
            // RESUMED replays onActivityResumed. FOREGROUND is the value onBackgroundSettled
            // records, so that case replays onBackground. NONE matches no case and sends nothing.
            case RESUMED:
                listener.onActivityResumed(activity);
                if (buildFlag == 0) {
                    break;
                }
            case FOREGROUND:
                listener.onBackground();
                if (buildFlag == 0) {
                    break;
                }
            case PAUSED:
                listener.onActivityPaused(activity);
                break;
            default:
                break;
        }
    }

    final void onBackgroundSettled() {
        boolean dispatch = false;
        int buildFlag = debugFlag;
        // Only a caller that finds PENDING moves the state to SETTLED. If an activity started
        // during the delay, the state is ACTIVE again and the settle is dropped.
        synchronized (this) {
            if (state == TrackerState.PENDING) {
                state = TrackerState.SETTLED;
                if (buildFlag == 0) {
                    dispatch = true;
                }
            }
        }
        if (dispatch) {
            visibility = Visibility.FOREGROUND;

            for (AppLifecycleListener listener : listeners) {
                listener.onBackground();
                if (buildFlag != 0) {
                    break;
                }
            }
        }
    }

    private synchronized void onBackground(boolean immediate) {
        // A second background event while PENDING or SETTLED only logs a warning, so at most one
        // timer run is outstanding.
        if (state == TrackerState.PENDING || state == TrackerState.SETTLED) {
            Logger.warningForced(TAG, strings[1]);
            return;
        }

        state = TrackerState.PENDING;

        // An immediate request runs the timer task now instead of waiting for the reschedule.
        if (immediate) {
            timer.runNow();
            if (debugFlag == 0) {
                return;
            }
        }
        // A start that arrives within this 600 delay finds PENDING and returns quietly to ACTIVE,
        // so listeners never hear about the short background.
        timer.reschedule(600L);
    }

    private void dispatchStart(Activity activity) {
        int buildFlag = debugFlag;
        boolean start = false;
        boolean isActive = false;

        synchronized (this) {
            // a set build flag falls through to the later cases
            switch (state) {
                case ACTIVE:
                    Logger.warningRemote(TAG, strings[0]);
                    if (buildFlag == 0) {
                        break;
                    }
                case PENDING:
                    state = TrackerState.ACTIVE;
                    if (buildFlag == 0) {
                        break;
                    }
                case INITIAL:
                    state = TrackerState.ACTIVE;
                    start = true;
                    isActive = true;
                    if (buildFlag == 0) {
                        break;
                    }
                case SETTLED:
                    state = TrackerState.ACTIVE;
                    start = true;
                    break;
                default:
                    break;
            }
        }

        // Listeners are notified outside the synchronized block, using the local flags captured
        // under the lock.
        if (start) {
            if (isActive) {
                visibility = Visibility.RESUMED;
            } else {
                visibility = Visibility.PAUSED;
            }
            // The current activity changes only when a start is dispatched; a start that finds the
            // state PENDING or ACTIVE leaves it as it was.
            currentActivity = new WeakReference<>(activity);

            for (AppLifecycleListener listener : listeners) {
                if (isActive) {
                    listener.onActivityResumed(activity);
                    if (buildFlag == 0) {
                        continue;
                    }
                }
                listener.onActivityPaused(activity);
                if (buildFlag != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Walks the current thread's stack for a frame whose class name equals strings[3] and whose
     * method name equals strings[2]. When buildFlag is set, only the first frame is checked.
     */
    final boolean hasStackFrame() {
        int buildFlag = debugFlag;
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            if (frame.getClassName().equals(strings[3])
                    && frame.getMethodName().equals(strings[2])) {
                return true;
            }
            if (buildFlag != 0) {
                return false;
            }
        }
        return false;
    }

    private void trackStarted(Activity startedActivity) {
        boolean wasEmpty;
        synchronized (this) {
            // The emptiness check and the add happen together under the lock, so only the
            // transition from empty to one activity triggers dispatchStart.
            wasEmpty = startedActivities.isEmpty();
            startedActivities.add(startedActivity);
        }
        if (wasEmpty) {
            dispatchStart(startedActivity);
        }
    }

    /**
     * The paused set is kept under the monitor; trackResumed takes an activity out again.
     */
    private synchronized void trackPaused(Activity activity) {
        pausedActivities.add(activity);
    }

    final synchronized void trackResumed(Activity activity) {
        pausedActivities.remove(activity);
    }

    /**
     * Static entry points that forward to the private tracking methods.
     */
    static void callTrackStarted(ForegroundTracker tracker, Activity activity) {
        tracker.trackStarted(activity);
    }

    static void callTrackPaused(ForegroundTracker tracker, Activity activity) {
        tracker.trackPaused(activity);
    }

    static void callOnBackground(ForegroundTracker tracker, boolean immediate) {
        tracker.onBackground(immediate);
    }

    /**
     * Four entries: indices 0 and 1 are log messages for dispatchStart and onBackground, and 2 and
     * 3 are the method and class names matched by hasStackFrame.
     */
    private static final String[] strings;
    static {
        // Fills slots 0 to 3 in order, by the same case chain as the other string tables, with
        // this class's own key values, then publishes the table.
        String[] table = new String[4];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextCase = -1;
        next: while (true) {
            int currentCase = nextCase;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int remaining = length;
            char[] buffer = chars;
            int mode;
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char c = work[index];
                        int key;
                        // The key depends on the position modulo 5; for example, position 6 gives
                        // 6 % 5 = 1, so key 65.
                        switch (pos % 5) {
                            case 0:
                                key = 8;
                                break;
                            case 1:
                                key = 65;
                                break;
                            case 2:
                                key = 9;
                                break;
                            case 3:
                                key = 16;
                                break;
                            default:
                                key = 117;
                                break;
                        }
                        work[index] = (char) (c ^ key);
                        pos++;
                        if ((remaining = remaining) != 0) {
                            break;
                        }
                        work = buffer;
                        index = remaining;
                    }
                    mode = 1;
                    continue;
                }
                if ((remaining = remaining) <= pos) {
                    String decoded = new String(buffer).intern();
                    int index = remaining;
                    switch (currentCase) {
                        case 0:
                            target[slot] = decoded;
                            target = table;
                            slot = 2;
                            encoded = "";
                            nextCase = 1;
                            continue next;
                        case 1:
                            target[slot] = decoded;
                            target = table;
                            slot = 3;
                            encoded = "";
                            nextCase = 2;
                            continue next;
                        case 2:
                            target[slot] = decoded;
                            strings = table;
                            break next;
                        default:
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextCase = 0;
                            continue next;
                    }
                }
                mode = 0;
            }
        }
    }
}
