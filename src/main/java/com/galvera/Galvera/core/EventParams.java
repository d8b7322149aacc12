package com.galvera.Galvera.core;

import com.galvera.Galvera.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of a tracked event; a null value leaves the field out.
 */
public class EventParams extends JSONObject {

	@Override
	public JSONObject put(String name, Object value) {
		try {
			return super.put(name, value);
		} catch (JSONException e) {
			Logger.error("Invalid event field " + name + ": " + e);
			return this;
		}
	}
}
