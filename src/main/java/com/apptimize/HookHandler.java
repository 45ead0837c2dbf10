package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The backend that installs the method hooks for HookManager.
 */
interface HookHandler {
    boolean isReady();

    boolean initialize(Context context, boolean isDebug);

    void reset();

    void onMethodRegistered(Method method);

    /**
     * vtableId comes from DexHookRunner.register; canThrow is true when the method declares
     * exceptions.
     */
    void onMethodHooked(Method method, int vtableId, boolean canThrow);

    boolean isSupported();

    String getDescription();
}
