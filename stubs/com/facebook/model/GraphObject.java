// Stand-in for com.facebook.model.GraphObject of the Facebook Android SDK 3.x: a Graph reply whose
// toString() has the SDK's form GraphObject{graphObjectClass=GraphObject, state={...}}.
package com.facebook.model;

import org.json.JSONObject;

public final class GraphObject {
	private final JSONObject state;

	public GraphObject(JSONObject state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return String.format("GraphObject{graphObjectClass=%s, state=%s}", "GraphObject", state);
	}
}
