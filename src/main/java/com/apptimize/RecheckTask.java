package com.apptimize;

/**
 * Looks again, after a delay, at a key that the Service said has changed: if this process's state is still
 * not the announced one, it reports the mismatch.
 */
class RecheckTask extends Flags {
    private static final String TAG = RecheckTask.class.getSimpleName();

    final ServiceClient outer;
    final String key;
    final long expected;
    // This process's version when the change was announced
    final long current;

    RecheckTask(ServiceClient outer, String key, long expected, long current) {
        this.outer = outer;
        this.key = key;
        this.expected = expected;
        this.current = current;
    }

    @Override
    public void run() {
        // The reload and the read happen under the state's lock, so no other writer can change the
        // state between them.
        final ConfigSnapshot state = outer.registry.getCacheEntry(key).getState();
        synchronized (state) {
            state.reload();
            final long actual = state.getCheckedVersion();
            // Only a mismatch is logged and reported. current appears only in the log.
            if (actual != expected) {
                Logger.warning(TAG, "Still not the announced state: " + expected + " (was " + current + ", is " + actual + ")");
                outer.reporter.report(EventType.MISMATCH, new MismatchReport(outer, key, null, null, expected, actual));
            }
        }
    }
}
