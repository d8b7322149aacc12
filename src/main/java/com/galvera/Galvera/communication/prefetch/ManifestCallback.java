/*
 * Receives the prefetch manifest: the body is parsed into a JSON object stored in
 * PrefetchManager.settings, and processManifest then runs with the listener.
 */
package com.galvera.Galvera.communication.prefetch;

import com.galvera.Galvera.communication.http.ResponseCallback;
import com.galvera.Galvera.log.Logger;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

class ManifestCallback implements ResponseCallback {
	private final PrefetchListener listener;

	ManifestCallback(PrefetchListener listener) {
		this.listener = listener;
	}

	public void onSuccess(byte[] body) {
		try {
			PrefetchManager.settings = new JSONObject(new String(body, StandardCharsets.UTF_8));
		} catch (JSONException e) {
			Logger.error("Cannot read the prefetch manifest: " + e);
			// A manifest that is not a JSON object stops here, so processManifest does not run and
			// the listener is not called.
			return;
		}
		PrefetchManager.processManifest(listener);
	}

	public void onFailure(Exception error) {
		// A failed manifest request does not reach the listener either, so a caller waiting on it
		// ends only on its own timeout.
		Logger.error("Cannot load the prefetch manifest: " + error);
	}
}
