/*
 * Holds a single static int field, which starts at zero by default.
 */
package com.apptimize;

class LoopFlags {
    static int stopEarly;
}
