/*
 * Holds a single static boolean field, which starts out false.
 */
package com.apptimize;

class GuardFlags {
    static boolean toggle;
}
