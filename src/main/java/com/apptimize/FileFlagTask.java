/*
 * Consumes a flag file. If the named file exists, its first token and its modification time are
 * stored in the shared AtomicReference as a DatedValue, and the file is deleted. When reset is
 * set, a new empty file is then created. StrictMode disk writes are allowed only for the duration
 * of run().
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

final class FileFlagTask extends Flags {
	private final static String[] LOG_MESSAGES;

	final Context ctx;
	final String filename;
	final boolean reset;
	final AtomicReference fileFlagInfo;

	FileFlagTask(Context ctx, String filename, AtomicReference fileFlagInfo, boolean reset) {
		this.ctx = ctx;
		this.filename = filename;
		this.fileFlagInfo = fileFlagInfo;
		this.reset = reset;
	}

	@Override
	public void run() {
		// An empty filename means there is no flag file, so nothing is read, deleted or created.
		if (filename.isEmpty()) {
			return;
		}
		// allowThreadDiskWrites returns the earlier policy, which the finally block restores even
		// if reading or deleting throws.
		final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
		try {
			final File file = StorageUtils.getFile(ctx, filename);

			if (file.exists()) {
				final String contents = DeviceId.readFirstToken(file);
				fileFlagInfo.set(new DatedValue(new Date(file.lastModified()), contents));
				file.delete();
				Logger.debugRemote(StorageUtils.TAG, LOG_MESSAGES[0] + file.getAbsolutePath());
			}

			if (reset) {
				try {
					// Any failure here is swallowed, so the reset step never makes run() throw.
					file.createNewFile();
					Logger.debugRemote(StorageUtils.TAG, LOG_MESSAGES[1] + file.getAbsolutePath());
				}
				catch (Exception ignored) {
				}
			}
		}
		finally {
			StrictMode.setThreadPolicy(threadPolicy);
		}
	}

	static {
		// Each message is decoded by XOR-ing its characters with a five-value rolling key
		String[] encoded = { "", "" };
		LOG_MESSAGES = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 90;
						break;
					case 1:
						key = 70;
						break;
					case 2:
						key = 120;
						break;
					case 3:
						key = 9;
						break;
					default:
						key = 90;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			LOG_MESSAGES[n] = new String(chars).intern();
		}
	}
}
