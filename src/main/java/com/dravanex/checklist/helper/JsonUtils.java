package com.dravanex.checklist.helper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads optional values from a server answer; the readers of JsonOptReader do the work (a missing
 * key gives null, a missing string gives "").
 */
public class JsonUtils {

    public static String getString(JSONObject obj, String name) {
        return JsonOptReader.optString(obj, name);
    }

    public static Long getLong(JSONObject obj, String name) {
        return JsonOptReader.optLong(obj, name);
    }

    public static Integer getInteger(JSONObject obj, String name) {
        return JsonOptReader.optInteger(obj, name);
    }

    public static JSONObject getObject(JSONObject obj, String name) {
        return JsonOptReader.optJSONObject(obj, name);
    }

    public static JSONArray getArray(JSONObject obj, String name) {
        return JsonOptReader.optJSONArray(obj, name);
    }
}
