/*
 * Declares a callback that takes no arguments and returns nothing.
 */
package com.apptimize;

public interface VoidAction {
    void execute();
}
