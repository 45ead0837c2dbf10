/*
 * Holds one static switch, enabled, that is false until assigned.
 */
package com.apptimize;

class CheckFlags {
    static boolean enabled;
}
