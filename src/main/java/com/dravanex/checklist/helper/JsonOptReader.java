/*
 * Reads typed values from a JSONObject without letting JSONException escape. Every reader takes
 * the same path: a null object logs a warning, a key that is absent or holds JSON null logs at
 * info level, and a value of the wrong type is caught. The stack trace of a caught value is
 * printed only when the app instance reports isUpdated. In each of these cases the reader returns
 * a default: false for booleans, an empty string for strings and null for the other types, so
 * callers must null-check the boxed results before unboxing.
 */
package com.dravanex.checklist.helper;

import app.core.CheckListApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonOptReader {
	private static TagLogger log = new TagLogger(JsonOptReader.class);

	public static boolean optBoolean(JSONObject obj, final String booleanName) {
		if (obj == null) {
			log.logWarn("JSON Object is NULL - Cant get Variable from NULL Object");
			return false;
		}

		try {
			// isNull is true both for a missing key and for an explicit JSON null, so the two
			// cases give the same result.
			if (!obj.isNull(booleanName)) {
				// getBoolean also accepts the strings true and false in any case; any other value
				// throws and ends in the catch below.
				return obj.getBoolean(booleanName);
			} else {
				log.logInfo("JSON Object hasnt set Boolean: " + booleanName);
				return false;
			}
		} catch (JSONException e) {
			// The stack trace prints only while the application instance reports isUpdated; the
			// fallback value is returned either way.
			if (CheckListApp.getInstanceOrFail().isUpdated()) {
				e.printStackTrace();
			}

			log.logInfo("JSON Object hasnt set Boolean: " + booleanName + " - OR EXCEPTION");
			return false;
		}
	}

	public static Integer optInteger(JSONObject obj, final String integerName) {
		if (obj == null) {
			log.logWarn("JSON Object is NULL - Cant get Variable from NULL Object");
			return null;
		}

		try {
			if (!obj.isNull(integerName)) {
				// getInt coerces numeric strings and truncates fractions, so "12" yields 12 and
				// 3.7 yields 3.
				return obj.getInt(integerName);
			} else {
				log.logInfo("JSON Object hasnt set Integer: " + integerName);
				return null;
			}
		} catch (JSONException e) {
			if (CheckListApp.getInstanceOrFail().isUpdated()) {
				e.printStackTrace();
			}

			log.logInfo("JSON Object hasnt set Integer: " + integerName + " - OR EXCEPTION");
			return null;
		}
	}

	public static JSONArray optJSONArray(JSONObject obj, final String arrayName) {
		if (obj == null) {
			log.logWarn("JSON Object is NULL - Cant get Variable from NULL Object");
			return null;
		}

		try {
			if (!obj.isNull(arrayName)) {
				return obj.getJSONArray(arrayName);
			} else {
				log.logInfo("JSON Object hasnt set Array: " + arrayName);
				return null;
			}
		} catch (JSONException e) {
			if (CheckListApp.getInstanceOrFail().isUpdated()) {
				e.printStackTrace();
			}

			log.logInfo("JSON Object hasnt set Array: " + arrayName + " - OR EXCEPTION");
			return null;
		}
	}

	public static JSONObject optJSONObject(JSONObject obj, final String objectName) {
		if (obj == null) {
			log.logWarn("JSON Object is NULL - Cant get Variable from NULL Object");
			return null;
		}

		try {
			if (!obj.isNull(objectName)) {
				return obj.getJSONObject(objectName);
			} else {
				log.logInfo("JSON Object hasnt set Object: " + objectName);
				return null;
			}
		} catch (JSONException e) {
			if (CheckListApp.getInstanceOrFail().isUpdated()) {
				e.printStackTrace();
			}

			log.logInfo("JSON Object hasnt set Object: " + objectName + " - OR EXCEPTION");
			return null;
		}
	}

	public static Long optLong(JSONObject obj, final String longName) {
		if (obj == null) {
			log.logWarn("JSON Object is NULL - Cant get Variable from NULL Object");
			return null;
		}

		try {
			if (!obj.isNull(longName)) {
				return obj.getLong(longName);
			} else {
				log.logInfo("JSON Object hasnt set Long: " + longName);
				return null;
			}
		} catch (JSONException e) {
			if (CheckListApp.getInstanceOrFail().isUpdated()) {
				e.printStackTrace();
			}

			log.logInfo("JSON Object hasnt set Long: " + longName + " - OR EXCEPTION");
			return null;
		}
	}

	public static String optString(JSONObject obj, final String stringName) {
		if (obj == null) {
			log.logWarn("JSON Object is NULL - Cant get Variable from NULL Object");
			return null;
		}

		try {
			if (!obj.isNull(stringName)) {
				// getString returns non-string values in their text form, so a number 5 comes back
				// as "5".
				return obj.getString(stringName);
			} else {
				log.logInfo("JSON Object hasnt set String: " + stringName);
				// Unlike the other readers, a missing or null string yields an empty string rather
				// than null.
				return "";
			}
		} catch (JSONException e) {
			if (CheckListApp.getInstanceOrFail().isUpdated()) {
				e.printStackTrace();
			}

			log.logInfo("JSON Object hasnt set String: " + stringName + " - OR EXCEPTION");
			return "";
		}
	}
}
