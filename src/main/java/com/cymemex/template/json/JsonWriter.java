/*
 * Converts the map to a JSONObject once, when it is built; toString then renders compact JSON text
 * on every call.
 */
package com.cymemex.template.json;

import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a map as JSON text that JsonParser reads back to the same map: strings stay quoted
 * strings, collections become arrays and maps become objects.
 */
public class JsonWriter {
	private final JSONObject jsonObject;

	public JsonWriter(Map<String, Object> map) {
		jsonObject = new JSONObject(map);
	}

	@Override
	public String toString() {
		return jsonObject.toString();
	}
}
