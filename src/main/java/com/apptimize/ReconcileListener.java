package com.apptimize;

/**
 * Told which variants a new state enrolled and unenrolled, and why (Target.reconcile).
 */
interface ReconcileListener {
    void onEnrolled(Variant variant);

    void onUnenrolled(Variant variant, Apptimize.UnenrollmentReason reason);
}
