/*
 * Holds one static boolean, false until other code assigns it.
 */
package com.apptimize;

class RuntimeFlags {
    static boolean debug;
}
