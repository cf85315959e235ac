package com.brimerex.safetyx.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json helpers.
 */
public class JsonUtils {

	/** Parses text as a JSON object; null when it is not one. */
	public static JSONObject parseJsonObject(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Malformed text or a JSON array gives null after logging, just as null input does.
			return new JSONObject(text);
		} catch (JSONException e) {
			LogUtil.logError(e);
			return null;
		}
	}
}
