package com.telvitia.util.constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-tolerant JSON reads: a missing value, a null container or text that does not parse gives
 * null for objects and arrays, "" for strings and 0 for numbers, and never throws.
 */
public class JSONUtil {

	public static JSONObject getJSONObject(String json) {
		try {
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONArray getJSONArray(String json) {
		try {
			return json == null ? null : new JSONArray(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Any value as text: arrays and objects come back as their JSON.
	 */
	public static String getStringFromJSONObject(JSONObject jsonObject, String key) {
		return jsonObject == null ? "" : jsonObject.optString(key);
	}

	public static String getStringJSONObject(JSONObject jsonObject, String key) {
		return getStringFromJSONObject(jsonObject, key);
	}

	public static String getStringFromJSONArray(JSONArray jsonArray, int index) {
		return jsonArray == null ? "" : jsonArray.optString(index);
	}

	public static int getIntFromJSONObject(JSONObject jsonObject, String key) {
		return jsonObject == null ? 0 : jsonObject.optInt(key);
	}

	public static JSONArray getJSONArrayFromJSONObject(JSONObject jsonObject, String key) {
		return jsonObject == null ? null : jsonObject.optJSONArray(key);
	}

	public static JSONObject getJSONObjectFromJSONArray(JSONArray jsonArray, int index) {
		return jsonArray == null ? null : jsonArray.optJSONObject(index);
	}

	public static JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String key) {
		return jsonObject == null ? null : jsonObject.optJSONObject(key);
	}
}
