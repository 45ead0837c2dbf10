/*
 * Wraps a Flags task as a Runnable that, when run, passes it to ExecutorFactory.execute with the
 * DeviceUtils tag.
 */
package com.apptimize;

final class ScheduledRunnable implements Runnable {

    final Flags runnable;

     ScheduledRunnable(Flags runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        ExecutorFactory.execute(DeviceUtils.TAG, this.runnable);
    }

}
