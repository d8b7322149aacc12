/*
 * Holds the SDK's settings in one static Properties table, loaded once when the class is first
 * used. set changes it in memory for the rest of the process, which the tests use to point the API
 * base URL at their server.
 */
package com.galvera.Galvera.config;

import com.galvera.Galvera.log.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read from galvera.properties beside the classes.
 */
public final class Config {
	private static final Properties settings = new Properties();

	static {
		try (InputStream in = Config.class.getResourceAsStream("/galvera.properties")) {
			settings.load(in);
		} catch (Exception e) {
			// A missing file makes load fail, which is caught here; the table then stays empty and
			// get returns null for every key.
			Logger.error("Cannot read galvera.properties: " + e);
		}
	}

	public static String get(String key) {
		return settings.getProperty(key);
	}

	public static void set(String key, String value) {
		settings.setProperty(key, value);
	}
}
