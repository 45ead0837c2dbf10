/*
 * Carries a guid together with the session and the API client. When run, it submits a
 * GuidPostAction wrapping this task to ExecutorFactory.submitNamed under the UpdateSession tag,
 * labelled with a fixed task name built once at class load.
 */
package com.apptimize;

class GuidSubmitTask extends Flags
{
	private static final String TASK_NAME;

	final UpdateSession session;
	final ApiClient apiClient;
	final String guid;

	static {
		// Decoded by XOR-ing each character with a five-value rolling key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 48;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 91;
					break;
				default:
					key = 3;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		TASK_NAME = new String(chars).intern();
	}

	GuidSubmitTask(UpdateSession session, ApiClient apiClient, String guid) {
		this.session = session;
		this.apiClient = apiClient;
		this.guid = guid;
	}

	@Override
	public void run() {
		ExecutorFactory.submitNamed(UpdateSession.TAG, new GuidPostAction(this), TASK_NAME);
	}
}
