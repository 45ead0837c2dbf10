/*
 * Holds one static flag, toggled, that is false until assigned.
 */
package com.apptimize;

class BranchState {
    static boolean toggled;
}
