/*
 * Switches an EventReporter off when the app goes to the background and back on when an activity
 * pauses or resumes; resume reuses the pause handler.
 */
package com.apptimize;

import android.app.Activity;

class ForegroundCallback implements AppLifecycleListener{
	    ForegroundCallback(final EventReporter eventReporter) {

			this.reporter = eventReporter;

		}
		@Override
		public void onBackground() {

			this.reporter.setEnabled(false);

		}
		@Override
		public void onActivityPaused(final Activity activity) {

			this.reporter.setEnabled(true);

		}
		@Override
		public void onActivityResumed(final Activity activity) {

			this.onActivityPaused(activity);

		}
		final private EventReporter reporter;
	}
