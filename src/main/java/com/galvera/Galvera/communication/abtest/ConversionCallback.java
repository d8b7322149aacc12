/*
 * Handles the response to posting one A/B test conversion: a success is ignored, and a failure is
 * only logged with the test id the constructor keeps for that message.
 */
package com.galvera.Galvera.communication.abtest;

import com.galvera.Galvera.communication.http.ResponseCallback;
import com.galvera.Galvera.log.Logger;

class ConversionCallback implements ResponseCallback {
	private final String testId;

	ConversionCallback(String testId) {
		this.testId = testId;
	}

	public void onSuccess(byte[] body) {
	}

	public void onFailure(Exception error) {
		Logger.error("Cannot post conversion of test " + testId + ": " + error);
	}
}
