/*
 * Sends one analytics event: the params, as JSON, are POSTed on a background thread to the
 * configured API base URL with the path appended. A failure is only logged, and track returns
 * nothing, so callers get no outcome.
 */
package com.galvera.Galvera.communication;

import com.galvera.Galvera.communication.http.HttpClient;
import com.galvera.Galvera.communication.http.HttpMethod;
import com.galvera.Galvera.communication.http.ResponseCallback;
import com.galvera.Galvera.config.Config;
import com.galvera.Galvera.core.EventParams;
import com.galvera.Galvera.log.Logger;

public final class EventTracker {

	/**
	 * Posts the params as JSON to the API base URL followed by path.
	 */
	public static void track(final String path, EventParams params) {
		// The path is concatenated as is, so it must carry any separator the base URL lacks.
		HttpClient.request(HttpMethod.POST, Config.get("kGalveraAppAPIURLKey") + path, params, new ResponseCallback() {
			public void onSuccess(byte[] body) {
			}

			public void onFailure(Exception error) {
				Logger.error("Cannot track " + path + ": " + error);
			}
		});
	}
}
