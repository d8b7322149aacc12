package com.galvera.Galvera.core;

import org.json.JSONObject;

/**
 * The app's current theme; none is set unless the app sets one.
 */
public final class Theme {
	private static Theme current;

	public static Theme get() {
		return current;
	}

	public static JSONObject toJson(Theme theme) {
		return theme == null ? null : new JSONObject();
	}
}
