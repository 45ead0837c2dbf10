package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The versioned bridge of one owner: the owner registers its methods by name, and a call
 * by that name runs the owner's method. The version is the owner's state that the calls carry.
 */
class CacheEntry implements Session {
    private static final String TAG = CacheEntry.class.getSimpleName();

    final Object owner;
    final Map<String, Method> methods;
    // Where the calls that come from other processes run
    final Object target;
    // The channel of the calls, when the owner names one; the key that its calls carry
    final String name;
    /**
     * Volatile, because other threads read it through getId without a lock.
     */
    private volatile long version;
    // The client of the SDK's Service in a process that is not the main one: the calls go to the Service
    static volatile BaseServiceClient client;
    // An EventLogger's calls: they run in the Service's process only
    boolean record;
    final ConfigSnapshot state = new ConfigSnapshot(this);

    CacheEntry(Object owner, Map<String, Method> methods, Object target, String name) {
        this.owner = owner;
        this.methods = methods;
        this.target = target;
        this.name = name;
        // AppConfig sees the entry before the constructor returns. Field initializers, including
        // state, have already run by then.
        AppConfig.add(this);
    }

    @Override
    public long getId() {
        return version;
    }

    void setVersion(long version) {
        // The version is stored before it is announced, so a listener reading getId sees the new
        // value.
        this.version = version;
        AppConfig.changed(this, version);
    }

    ConfigSnapshot getState() {
        return state;
    }

    // The owner's version now
    long currentVersion() {
        // A ConfigListener owner keeps its own version. Otherwise the one last set here is used.
        return owner instanceof ConfigListener ? ((ConfigListener) owner).getVersion() : version;
    }

    // In the main process the call runs here; elsewhere it goes through the Service's client
    void logEvent(String key, long id, String name, Object[] args) {
        // Read once into a local, so a concurrent change cannot fall between the null check and
        // the call.
        BaseServiceClient remote = client;
        if (remote == null) {
            lookupVersion(name, args);
        } else if (record) {
            remote.trackRecord(name, key, id, args);
        } else {
            remote.trackEvent(name, key, id, args);
        }
    }

    // Runs the owner's method that is registered under the name, and gives the owner's version after it
    long lookupVersion(String name, Object[] args) {
        Method method = methods.get(name);
        if (method == null) {
            // An unknown name is not fatal. The call is skipped and the current version is still
            // returned.
            Logger.warning(TAG, "No method is registered for a call");
            return currentVersion();
        }
        try {
            // Lets the owner's private methods be called.
            method.setAccessible(true);
            method.invoke(owner, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Logger.errorThrowable(TAG, "A bridged call failed", e);
        }
        return currentVersion();
    }
}
