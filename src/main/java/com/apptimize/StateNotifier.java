package com.apptimize;

/**
 * Tells the app's enrollment listener which tests a new state of the user entered and left.
 */
class StateNotifier implements ReconcileListener {
    final ExperimentManager outer;

    StateNotifier(ExperimentManager outer) {
        this.outer = outer;
    }

    @Override
    public void onEnrolled(Variant variant) {
        // Passed on unchanged to the manager.
        outer.notifyEnrolled(variant);
    }

    @Override
    public void onUnenrolled(Variant variant, Apptimize.UnenrollmentReason reason) {
        outer.notifyUnenrolled(variant, reason);
    }
}
