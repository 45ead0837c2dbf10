/*
 * Applies a user id through the upload worker when the owner's storage is enabled. Otherwise, it
 * only logs a fixed message with the id through the owner's event logger, if one exists.
 */
package com.apptimize;

class UserIdTask extends Flags
{
	private static final String MESSAGE;

	final UploadWorker outer;
	final String userId;

	static {
		// Decoded by XOR-ing each character with a five-value rolling key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 23;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 84;
					break;
				default:
					key = 22;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		MESSAGE = new String(chars).intern();
	}

	UserIdTask(UploadWorker outer, String userId) {
		this.outer = outer;
		this.userId = userId;
	}

	@Override
	public void run() {
		if (outer.owner.settings.getStorage().isEnabled()) {
			outer.prepare();
			outer.applyUserId(userId);
		}
		else if (outer.owner.eventLogger != null) {
			outer.owner.eventLogger.log(MESSAGE, userId);
		}
	}
}
