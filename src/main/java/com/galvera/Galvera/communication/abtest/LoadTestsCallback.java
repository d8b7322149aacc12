/*
 * Handles the response to the A/B test list request by parsing the body as a JSON array and
 * passing it to AbTests.
 */
package com.galvera.Galvera.communication.abtest;

import com.galvera.Galvera.communication.http.ResponseCallback;
import com.galvera.Galvera.log.Logger;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Ends the load, failed or not, then applies the loaded tests.
 */
class LoadTestsCallback implements ResponseCallback {

	public void onSuccess(byte[] body) {
		// Reset before parsing so that a body that is not a JSON array still ends the load,
		// letting a later setIdentity load again.
		AbTests.resetLoading();
		try {
			JSONArray tests = new JSONArray(new String(body, StandardCharsets.UTF_8));
			// Counted only for a body that parsed.
			AbTests.loadCount++;
			AbTests.applyTests(tests);
		} catch (JSONException e) {
			Logger.error("Cannot read the A/B tests: " + e);
		}
	}

	public void onFailure(Exception error) {
		AbTests.resetLoading();
		Logger.error("Cannot load the A/B tests: " + error);
	}
}
