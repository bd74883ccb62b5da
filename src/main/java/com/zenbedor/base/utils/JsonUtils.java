/*
 * Parses JSON text into string maps and lists, and writes maps, lists and objects back out through
 * org.json. While parsing, numbers and booleans become their text and JSON null becomes Java null.
 */
package com.zenbedor.base.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON text to and from maps and lists. Nested objects and arrays are kept as their JSON text;
 * bad input gives null.
 */
public class JsonUtils {
	public static HashMap<String, String> jsonToMap(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			HashMap<String, String> map = new HashMap<String, String>();
			// The result is a HashMap, so the key order of the JSON text is not kept.
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				map.put(k, text(obj.get(k)));
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	public static ArrayList<String> jsonToList(String json) {
		try {
			JSONArray arr = new JSONArray(json);
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < arr.length(); i++) {
				list.add(text(arr.get(i)));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	public static String mapToJson(Map<String, String> map) {
		// Each string value is written as a JSON string, even if its text looks like a number.
		return new JSONObject(map).toString();
	}

	public static String listToJson(List<String> list) {
		return new JSONArray(list).toString();
	}

	/** Values may be strings, JSONObject or JSONArray. */
	public static String mapObjToJson(Map<String, Object> map) {
		return mapToJsonObj(map).toString();
	}

	/** A JSONObject of the map. */
	public static Object mapToJsonObj(Map<String, ?> map) {
		JSONObject obj = new JSONObject();
		try {
			for (Map.Entry<String, ?> e : map.entrySet()) {
				// put throws for a null key or a non-finite number, and then the whole result is
				// null rather than a partial object.
				obj.put(e.getKey(), e.getValue());
			}
		} catch (JSONException e) {
			return null;
		}
		return obj;
	}

	public static JSONArray listobjToJsonObj(List<Object> list) {
		JSONArray arr = new JSONArray();
		for (Object o : list) {
			// Elements are added in list order, with no conversion.
			arr.put(o);
		}
		return arr;
	}

	private static String text(Object v) {
		// org.json stores JSON null as the JSONObject.NULL object, so it is matched by identity
		// here. Other values use toString(): 3 gives "3" and true gives "true".
		return v == JSONObject.NULL ? null : v.toString();
	}
}
