/*
 * Holds a URL and the callback for its result. When run, it submits a UrlFetchAction wrapping this
 * task to ExecutorFactory.submitNamed under the UrlFetcher log tag, labelled with a fixed task
 * name computed once at class load.
 */
package com.apptimize;

class UrlFetchTask extends Flags
{
	private static final String TASK_NAME;

	final UrlFetcher outer;
	final String url;
	final ObjectCallback callback;

	static {
		// Decoded by XOR-ing each character with a five-value rolling key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 79;
					break;
				case 1:
					key = 10;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 102;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		TASK_NAME = new String(chars).intern();
	}

	UrlFetchTask(UrlFetcher outer, String url, ObjectCallback callback) {
		this.outer = outer;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		ExecutorFactory.submitNamed(UrlFetcher.logTag, new UrlFetchAction(this), TASK_NAME);
	}
}
