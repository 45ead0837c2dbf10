/*
 * Prepares the upload worker, then passes the posted entries and their HTTP connection to its
 * handleResponse, always in that order.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends Flags
{
	final UploadWorker outer;
	final List postedEntries;
	final HttpURLConnection httpURLConnection;

	PostEntriesTask(UploadWorker outer, List postedEntries, HttpURLConnection httpURLConnection) {
		this.outer = outer;
		this.postedEntries = postedEntries;
		this.httpURLConnection = httpURLConnection;
	}

	@Override
	public void run() {
		outer.prepare();
		outer.handleResponse(postedEntries, httpURLConnection);
	}
}
