/*
 * Parses a JSON string once into an org.json object and turns it into plain Java collections.
 * getMap and getList call each other to replace nested objects and arrays with HashMaps and
 * ArrayLists, and JSON null with Java null. A parse failure is only printed, leaving the empty
 * object the field starts with.
 */
package com.cymemex.template.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	private JSONObject jsonObject = new JSONObject();

	public JsonParser(String jsonString) {
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Object get(String key) {
		Object object = null;
		try {
			// A missing key makes JSONObject.get throw; the exception is printed and null is
			// returned.
			object = jsonObject.get(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	public Map<String, Object> getMap() {
		return getMap(jsonObject);
	}

	public Map<String, Object> getMap(JSONObject jsonObject) {
		Map<String, Object> result = null;
		// A null or empty object gives null rather than an empty map, e.g. "{}" maps to null.
		if(jsonObject != null && jsonObject.length() != 0) {
			result = new HashMap<String, Object>() ;
			@SuppressWarnings("unchecked")
			Iterator<String> keyList = jsonObject.keys();
			while(keyList.hasNext()) {
				String key = keyList.next();
				Object value = null;
				try {
					if(!jsonObject.isNull(key)) {
						value = jsonObject.get(key);
					}

					if(value instanceof JSONObject) {
						value = getMap((JSONObject) value);
					}else if(value instanceof JSONArray) {
						value = getList((JSONArray) value);
					}

					result.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public ArrayList<Object> getList(JSONArray jsonArray) {
		ArrayList<Object> result = null;
		// An empty array likewise gives null, not an empty list.
		if(jsonArray.length() == 0) {
			return result;
		}
		result = new ArrayList<Object>();
		for(int i=0; i<jsonArray.length(); i++) {
			Object value = null;
			try {
				if(!jsonArray.isNull(i)) {
					value = jsonArray.get(i);
				}

				if(value instanceof JSONObject) {
					value = getMap((JSONObject) value);
				}else if(value instanceof JSONArray) {
					value = getList((JSONArray) value);
				}
				result.add(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
