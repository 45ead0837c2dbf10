package com.apptimize;

import org.json.JSONObject;

/**
 * ViewTreeTracker's listener on the live session: the editor's commands reach the tracked views, and when the session
 * stops, the views go back to the SDK's own configuration.
 */
class ReportListener {
    final ViewTreeTracker tracker;

    ReportListener(ViewTreeTracker tracker) {
        this.tracker = tracker;
    }

    // The editor applies its targets to the current activity
    void onCommand(JSONObject command) {
        // Queued on the dispatcher instead of running on the caller's thread.
        tracker.dispatcher.enqueue(new WysiwygActivityCallback(this, command));
    }

    void onStop() {
        tracker.refresh();
    }
}
