package com.apptimize;

/**
 * Readies the hooks' call-back side before the first method is hooked.
 */
final class HookSupport {
    private static boolean prepared;

    private HookSupport() {
    }

    /**
     * Warms up ObjectInvoker (as ReflectiveHook does ReflectiveInvoker), so that a hooked call does not load it.
     */
    static synchronized void prepare(SdkContext context) {
        // Checked under the class lock, so the warm-up call runs at most once per process.
        if (!prepared) {
            prepared = true;
            // Made with id -1 and null arguments only to load the class ahead of any hooked call.
            ObjectInvoker.invokeWithLong(null, -1, null, null, null, null, null, null, null, null);
        }
    }
}
