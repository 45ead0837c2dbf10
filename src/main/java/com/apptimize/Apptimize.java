package com.apptimize;

/**
 * The SDK's public entry point for the host app.
 */
public class Apptimize {
    static boolean D;
    static boolean controlFlag;
}
