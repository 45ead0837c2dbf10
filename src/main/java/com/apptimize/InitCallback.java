/*
 * Starts, stops and configures an EventReporter session over its transport. start sends a greeting
 * with the device id, the reporter's user id and API key, and two handlers bound to this callback.
 * It then sends an attributes object, the reporter's variables and its keys, and finally starts
 * Tracker on the same transport. stop turns off flushing, stops Tracker and notifies the
 * reporter's listener if one is set; configure hands incoming data to handleCommand.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class InitCallback implements Lifecycle{     InitCallback(final EventReporter eventReporter) {

			this.reporter = eventReporter;

		}
		@Override
		public void start() {

			final JSONObject hello = new JSONObject();

			try {

				hello.put(strings[4], strings[6]);

				hello.put(strings[3], DeviceId.get());

				hello.put(strings[13], strings[7]);

				hello.put(strings[14], this.reporter.userId);

				hello.put(strings[12], this.reporter.apiKey);

				hello.put(strings[2], new InitResultHandler(this));

				hello.put(strings[5], new InitMessageHandler(this));

			} catch (final JSONException e) {

				Logger.errorThrowable(EventReporter.LOG_TAG, strings[10], e);

				// Returning here means nothing has been sent and Tracker is not started.
				return;

			}

			Logger.verbose(EventReporter.LOG_TAG, strings[8] + hello.toString());

			this.reporter.transport.send(hello);

			final JSONObject attributes = new JSONObject();

			try {

				attributes.put(strings[9], strings[1]);

			} catch (final JSONException e) {

				Logger.errorThrowable(EventReporter.LOG_TAG, strings[11], e);

				// The greeting is already sent by now; only the attributes, variables, keys and
				// Tracker start are skipped.
				return;

			}

			this.reporter.transport.send(attributes);

			this.reporter.sendVariables();

			this.reporter.sendKeys();

			// Started last, after the opening messages have been handed to the transport.
			Tracker.start(this.reporter.transport);

		}
		@Override
		public void stop() {

			Logger.debugForcedRemote(EventReporter.LOG_TAG, strings[0]);

			this.reporter.setFlushing(false);

			Tracker.stop();

			if (this.reporter.listener != null) {

				this.reporter.listener.onStop();

			}

		}
		@Override
		public void configure(final JSONObject data) {

			this.reporter.handleCommand(data, this.reporter.settings);

		}
	final private EventReporter reporter;

	private static final String[] strings;

	static {
		final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strings[i] = decode(encoded[i]);
		}
	}

	// XOR-decodes an embedded string with a repeating five-value key
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 36;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 12;
					break;
				default:
					key = 20;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
