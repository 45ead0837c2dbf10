/*
 * Turns change notifications into a queued ChangeTask on the shared ViewTreeTracker's dispatcher,
 * followed by a configurator refresh, but only for objects the tracker has cached.
 */
package com.apptimize;

class CustomViewChangeListener implements ObjectChangeListener {
    final ViewTreeTracker tracker;

    CustomViewChangeListener(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onChanged(final Object element, final int event) {
        final Token token = this.tracker.objectCache.get(element);

        // Uncached objects are ignored.
        if (token != null) {
            tracker.dispatcher.enqueue(new ChangeTask(this, element, event,
                    token));
            tracker.configurator.refresh();
        }
    }
}
