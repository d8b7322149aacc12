/*
 * Handles the response to posting the selection chosen for one A/B test; the test id and selection
 * are kept only to name them when a failure is logged, and a success is ignored.
 */
package com.galvera.Galvera.communication.abtest;

import com.galvera.Galvera.communication.http.ResponseCallback;
import com.galvera.Galvera.log.Logger;

class SelectionCallback implements ResponseCallback {
	private final String testId;
	private final String selection;

	SelectionCallback(String testId, String selection) {
		this.testId = testId;
		this.selection = selection;
	}

	public void onSuccess(byte[] body) {
	}

	public void onFailure(Exception error) {
		Logger.error("Cannot post selection " + selection + " of test " + testId + ": " + error);
	}
}
