package com.galvera.Galvera.communication.prefetch;

public interface PrefetchListener {
	/**
	 * Every file of the manifest has been downloaded or has failed.
	 */
	void onPrefetchFinished();
}
