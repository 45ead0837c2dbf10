package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class WysiwygActivityCallback extends NamedObject {
    final JSONObject wysiwygData;
    final ReportListener this$1;

    WysiwygActivityCallback(ReportListener handler, final JSONObject wysiwygData) {
        this.this$1 = handler;
        this.wysiwygData = wysiwygData;
    }

    @Override
    public void onActivity(Activity activity) {
        ViewTreeTracker.access$3700(this.this$1.this$0, activity, this.wysiwygData);
    }
}
