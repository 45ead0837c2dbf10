/*
 * Holds a ReportListener and a JSON config; for each activity it receives, it asks ViewTreeTracker
 * to apply that config to the activity through the listener's tracker.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygActivityCallback extends NamedObject {
    final JSONObject wysiwygData;
    final ReportListener owner;

    WysiwygActivityCallback(ReportListener handler, final JSONObject wysiwygData) {
        this.owner = handler;
        this.wysiwygData = wysiwygData;
    }

    @Override
    public void onActivity(Activity activity) {
        ViewTreeTracker.callApplyConfig(this.owner.tracker, activity, this.wysiwygData);
    }
}
