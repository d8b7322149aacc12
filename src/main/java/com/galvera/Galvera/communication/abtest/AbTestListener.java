/*
 * Implemented by callers that wait for the A/B tests to load, as the tests do after setIdentity.
 */
package com.galvera.Galvera.communication.abtest;

public interface AbTestListener {
	void onTestsLoaded();
}
