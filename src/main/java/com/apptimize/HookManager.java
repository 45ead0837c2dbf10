package com.apptimize;

/**
 * The registry of hooked methods and of the backend that installs the hooks.
 */
final class HookManager {
    private static volatile boolean handlerReady;

    private HookManager() {
    }

    /**
     * @return whether hooks are installed, so that stack traces run through hook frames.
     */
    static boolean hasActiveHooks() {
        return handlerReady;
    }

    static boolean isHandlerReady() {
        return handlerReady;
    }

    /**
     * Releases the hook backend.
     */
    static void shutdown() {
        handlerReady = false;
    }
}
