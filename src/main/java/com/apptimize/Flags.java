package com.apptimize;

/**
 * Base of the SDK's tasks, and holder of the opaque flags that the tasks read.
 */
public abstract class Flags implements Runnable {
    /**
     * Static, so every task reads the same values.
     */
    public static boolean state;
    public static boolean toggle;
    public static boolean enabled;

    @Override
    public abstract void run();
}
