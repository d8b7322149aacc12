package com.galvera.Galvera.communication.prefetch;

import com.galvera.Galvera.log.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps a downloaded file whose md5 matches the manifest's, and tells the listener once every
 * download of the manifest has finished.
 */
class DownloadResultHandler {
	private final String md5;
	private final PrefetchEntry entry;
	private final JSONObject file;
	private final JSONArray files;
	private final PrefetchListener listener;

	DownloadResultHandler(String md5, PrefetchEntry entry, JSONObject file, String baseUrl, JSONArray files,
			PrefetchListener listener) {
		this.md5 = md5;
		this.entry = entry;
		this.file = file;
		this.files = files;
		this.listener = listener;
	}

	/**
	 * data is null for a failed download.
	 */
	void handle(byte[] data) {
		if (data != null && md5.equalsIgnoreCase(md5Of(data))) {
			entry.data = data;
			files.put(file);
		} else if (data != null) {
			Logger.error("md5 mismatch for " + entry.url);
		}
		if (PrefetchManager.decrementPending() && listener != null) {
			listener.onPrefetchFinished();
		}
	}

	private static String md5Of(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
