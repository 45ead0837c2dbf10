/*
 * Decides whether the app should treat the network as unavailable. A user-set offline mode takes
 * priority; it is written to KeyValueStore and reported to a CacheEntry listener. Otherwise a
 * static connectivity check runs, and its result is cached in static fields shared by all
 * instances and refreshed at most once per 1000 ms of elapsed realtime. As a ConfigListener, the
 * class exposes offline mode as version 1 or 0, and its store callbacks do nothing.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusChecker implements ConfigListener {
    private static final String tag = NetworkStatusChecker.class.getSimpleName();

    private final Context context;
    /**
     * Loaded from KeyValueStore in the constructor, then replaced by the constructor argument when
     * that argument is non-null.
     */
    private boolean offlineMode = false;
    private CacheEntry listener;
    private SdkContext settings;
    /**
     * Last connectivity result, reused by every instance until lastCheck is at least one second
     * old.
     */
    private static boolean offline;
    @Override
    public synchronized long getVersion() {
        // Offline mode doubles as the version number: 1 when on, 0 when off.
        return offlineMode ? 1L : 0L;
    }
    @Override
    public void loadFromStore() {
    }
    @Override
    public void flushStore() {
    }

    @Override
    public void reportVersion() {
    }

    public NetworkStatusChecker(Context context, Boolean offlineMode, SdkContext settings) {
        // Only the application context is kept, not the context passed in.
        this.context = context.getApplicationContext();
        this.settings = settings;
        try {
            // If the reflective lookup throws, the error is logged and listener stays null;
            // notifyOfflineMode checks for null before using it.
            listener = new CacheEntryBuilder(this)
                    .register(strings[1], NetworkStatusChecker.class
                            .getDeclaredMethod("",
                                    boolean.class))
                    .build(settings.getStorage());
        } catch (NoSuchMethodException e) {
            Logger.errorForcedThrowable(tag, strings[2], e);
        }
        // The stored value defaults to false; a non-null argument then overrides it and is logged
        // and written back through notifyOfflineMode.
        this.offlineMode = KeyValueStore.getInstance().getBoolean(context, strings[0], false);
        if (offlineMode != null)
            notifyOfflineMode(offlineMode.booleanValue());
    }

    /**
     * Elapsed-realtime millis of the last connectivity check; while it is null, the next call
     * always checks.
     */
    public static Long lastCheck = null;

    /**
     * This method locks the instance and checkNetwork locks the class, so a check made from here
     * holds both monitors.
     */
    public synchronized boolean isOffline() {
        // Forced offline mode returns true without any connectivity check.
        if (offlineMode) {
            Logger.debugForcedRemote(tag, strings[8]);
            return true;
        }
        return checkNetwork(context, settings.getTimings());
    }

    // Checks connectivity at most once per second and caches the result
    public static synchronized boolean checkNetwork(Context context, Counters timeSource) {
        int guard = ControlFlags.loopGuard;
        long now = timeSource.elapsedRealtime();
        // Example: a check at 5000 ms is reused by calls up to 5999 ms; a call at 6000 ms checks
        // again and moves lastCheck to 6000.
        if (lastCheck == null || now >= lastCheck + 1000L) {
            Context applicationContext = context.getApplicationContext();
            String permission = strings[4];
            // Without the permission, the device counts as online and connectivity is not queried.
            if (applicationContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(strings[3]);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // No active network, or one that is neither connected nor connecting, counts as
                // offline.
                if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
                    Logger.debugForcedRemote(tag, strings[5]);
                    offline = true;
                    if (guard != 0) {
                        offline = false;
                    }
                } else {
                    offline = false;
                }
                if (guard != 0) {
                    offline = false;
                }
            } else {
                offline = false;
            }
            // Updated even when the permission is missing, so that result is cached as well.
            lastCheck = now;
        }
        return offline;
    }

    public synchronized boolean isOfflineMode() {
        return offlineMode;
    }

    private synchronized void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public synchronized void notifyOfflineMode(boolean offlineMode) {
        setOfflineMode(offlineMode);
        // The listener receives the new version (1 or 0) and the flag itself; the value is stored
        // even when no listener was built.
        if (listener != null) listener.logEvent(listener.name, getVersion(), strings[6], new Object[]{Boolean.valueOf(offlineMode)});
        KeyValueStore.getInstance().putBoolean(context, strings[7], offlineMode);
    }


    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    // XORs each char with a repeating five-value key
    private static String decode(String value) {
        char[] masks = value.toCharArray();
        for (int index = 0; index < masks.length; index++) {
            int rot;
            switch (index % 5) {
                case 0:
                    rot = 76;
                    break;
                case 1:
                    rot = 70;
                    break;
                case 2:
                    rot = 123;
                    break;
                case 3:
                    rot = 80;
                    break;
                default:
                    rot = 32;
                    break;
            }
            masks[index] = (char) (masks[index] ^ rot);
        }
        return new String(masks).intern();
    }
}
