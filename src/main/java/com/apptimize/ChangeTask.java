package com.apptimize;

import android.app.Activity;

/**
 * A tracked object changed: the configuration is applied to its view tree again.
 */
class ChangeTask extends NamedObject {
    final CustomViewChangeListener outer;
    final Token token;

    /**
     * Only outer and token are kept. Element and event play no part when the task runs.
     */
    ChangeTask(CustomViewChangeListener outer, Object element, int event, Token token) {
        this.outer = outer;
        this.token = token;
    }

    @Override
    public void onActivity(Activity activity) {
        // Applies the tracker's configuration as it is when the task runs, not as it was when
        // queued.
        token.apply(outer.tracker.config);
    }
}
