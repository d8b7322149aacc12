package com.galvera.Galvera.communication.http;

/**
 * Gets the outcome of a request, on the thread that sent it.
 */
public interface ResponseCallback {
	void onSuccess(byte[] body);

	void onFailure(Exception error);
}
