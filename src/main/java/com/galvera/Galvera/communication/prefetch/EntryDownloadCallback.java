/*
 * Passes a prefetch download's outcome to its DownloadResultHandler: the body goes on unchanged,
 * and a failure is logged with the entry's URL and then handed on as null data, so the handler
 * still counts that download as finished.
 */
package com.galvera.Galvera.communication.prefetch;

import com.galvera.Galvera.communication.http.ResponseCallback;
import com.galvera.Galvera.log.Logger;

class EntryDownloadCallback implements ResponseCallback {
	private final PrefetchEntry entry;
	private final DownloadResultHandler handler;

	EntryDownloadCallback(PrefetchEntry entry, DownloadResultHandler handler) {
		this.entry = entry;
		this.handler = handler;
	}

	public void onSuccess(byte[] body) {
		handler.handle(body);
	}

	public void onFailure(Exception error) {
		Logger.error("Cannot download " + entry.url + ": " + error);
		handler.handle(null);
	}
}
