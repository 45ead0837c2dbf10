/*
 * Holds a mutable start and end time pair; their order is not checked.
 */
package com.apptimize;

class TimeWindow {

    long startTime, endTime;

    TimeWindow(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

}
