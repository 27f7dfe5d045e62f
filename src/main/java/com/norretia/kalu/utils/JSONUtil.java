/*
 * Wraps org.json lookups so that a JSONException yields a default value instead of propagating.
 * Each getter has an overload that takes the default and a shorter one that fixes it: -1 for ints,
 * null for strings, objects and arrays, false for booleans. Errors go to
 * ExceptionHandler.handleException, whose body is empty, so callers see only the default and must
 * read it as "missing or wrong type".
 */
package com.norretia.kalu.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理json数据的工具类
 * 
 *
 */
public class JSONUtil {

	/**
	 * Returns null when the text does not parse as a JSON object.
	 */
	public static JSONObject toJson(String result) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(result);
		} catch (JSONException e) {
			ExceptionHandler.handleException(e);
		}
		return jsonObj;
	}
	
	public static int getInt(JSONObject obj, String name) {
		// A returned -1 cannot be told apart from a stored -1; Updater reads it as "no version".
		return getInt(obj, name, -1);
	}
	
	public static int getInt(JSONObject obj, String name, int defaultVal) {
		int val = defaultVal;
		try {
			val = obj.getInt(name);
		} catch (JSONException e) {
			ExceptionHandler.handleException(e);
		}
		
		return val;
	}
	
	public static String getString(JSONObject obj, String name) {
		return getString(obj, name, null);
	}

	public static String getString(JSONObject obj, String name, String defaultVal) {
		String val = defaultVal;
		try {
			val = obj.getString(name);
		} catch (JSONException e) {
			ExceptionHandler.handleException(e);
		}

		return val;
	}

	public static boolean getBool(JSONObject obj, String name) {
		return getBool(obj, name, false);
	}

	public static boolean getBool(JSONObject obj, String name, boolean defaultVal) {
		boolean val = defaultVal;
		try {
			val = obj.getBoolean(name);
		} catch (JSONException e) {
			ExceptionHandler.handleException(e);
		}

		return val;
	}
	
	public static JSONObject getObj(JSONObject obj, String name) {
		return getObj(obj, name, null);
	}
	
	public static JSONObject getObj(JSONObject obj, String name, JSONObject defaultVal) {
		JSONObject val = defaultVal;
		try {
			val = obj.getJSONObject(name);
		} catch (JSONException e) {
			ExceptionHandler.handleException(e);
		}
		
		return val;
	}
	
	public static JSONArray toJsonArray(String result) {
		JSONArray jsonArray = null;
		// Null and empty input return null before any parse is tried.
		if (result == null || result.length() == 0) {
			return null;
		}
		try {
			jsonArray = new JSONArray(result);
		} catch (JSONException e) {
			ExceptionHandler.handleException(e);
		}
		return jsonArray;
	}
	
	public static List<JSONObject> jsonArrayToList(JSONArray jsonArray) {
		// Returns null, not an empty list, for a null or empty array.
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			// At the first element that is not an object the loop stops and the list built so far
			// is returned: for [{"a":1}, 5] the result holds one object.
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getJSONObject(i));
			}
		} catch (JSONException e) {
			ExceptionHandler.handleException(e);
		}

		return list;
	}
	
	public static JSONArray getArray(JSONObject obj, String name) {
		return getArray(obj, name, null);
	}
	
	public static JSONArray getArray(JSONObject obj, String name, JSONArray defaultVal) {
		JSONArray val = defaultVal;
		try {
			val = obj.getJSONArray(name);
		} catch (JSONException e) {
			ExceptionHandler.handleException(e);
		}
		
		return val;
	}
	
	public static JSONObject getObj(JSONArray obj, int index) {
		JSONObject val = null;
		// Null for a missing or empty array; an index out of range or a non-object element also
		// gives null through the caught exception.
		if (obj == null || obj.length() == 0) {
			return val;
		}
		try {
			val = obj.getJSONObject(index);
		} catch (JSONException e) {
			ExceptionHandler.handleException(e);
		}
		
		return val;
	}
	
	public static List<JSONObject> toList(JSONArray json) {
		List<JSONObject> lst = null;
		if(json == null || json.length() == 0) {
			return lst;
		}
		try {
			lst = new ArrayList<JSONObject>();
			for(int i = 0; i < json.length(); i++) {
				lst.add(json.getJSONObject(i));
			}
		} catch (JSONException e) {
			ExceptionHandler.handleException(e);
			// Unlike jsonArrayToList, a non-object element discards the partial list: [{"a":1}, 5]
			// gives null.
			lst = null;
		}
		
		return lst;
	}
}
