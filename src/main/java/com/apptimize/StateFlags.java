/*
 * Holds one static int, zero until other code assigns it.
 */
package com.apptimize;

class StateFlags {
    static int mode;
}
