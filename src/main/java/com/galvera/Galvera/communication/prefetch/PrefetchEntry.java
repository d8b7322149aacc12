package com.galvera.Galvera.communication.prefetch;

import android.webkit.WebResourceResponse;

import com.galvera.Galvera.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * One file of a manifest; data stays null until its download has finished with the right md5.
 */
class PrefetchEntry {
	String key;
	String url;
	String mimeType;
	boolean available;
	volatile byte[] data;

	String toDownload() {
		return url;
	}

	/**
	 * The downloaded bytes, or the file read from its url while there are none.
	 */
	WebResourceResponse toResponse() {
		InputStream in;
		if (data != null) {
			in = new ByteArrayInputStream(data);
		} else {
			try {
				in = new URL(url).openStream();
			} catch (IOException e) {
				Logger.error("Cannot read " + url + ": " + e);
				return null;
			}
		}
		return new WebResourceResponse(mimeType, null, in);
	}
}
