/*
 * Writes SDK errors to the Android log under one fixed tag.
 */
package com.galvera.Galvera.log;

import android.util.Log;

public final class Logger {
	private static final String TAG = "Galvera";

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
