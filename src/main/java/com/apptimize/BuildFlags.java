package com.apptimize;

/**
 * Build-time switches; each keeps its default on the normal path.
 */
class BuildFlags {
    /**
     * Static fields start as false or null until something sets them.
     */
    static boolean debug;
    static String appKey;
    static boolean useSharedStorage;
    static boolean hooksEnabled;
    static boolean enabled;
    static boolean toggle;
}
