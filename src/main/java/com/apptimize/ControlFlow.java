/*
 * Holds one package-wide static int, mode, which starts at zero.
 */
package com.apptimize;

class ControlFlow {
    static int mode;
}
