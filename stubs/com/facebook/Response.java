// Stand-in for com.facebook.Response of the Facebook Android SDK 3.x: the status of a Graph call as
// an HttpURLConnection's response code, and its reply (none on an error).
package com.facebook;

import com.facebook.model.GraphObject;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Response {
	private final HttpURLConnection connection;
	private final GraphObject graphObject;

	Response(URL url, final int code, JSONObject reply) {
		// This connection never connects: only getResponseCode gives a value. The SDK's Response
		// holds the connection its call actually used.
		connection = new HttpURLConnection(url) {
			@Override
			public int getResponseCode() {
				return code;
			}

			@Override
			public void connect() {
			}

			@Override
			public void disconnect() {
			}

			@Override
			public boolean usingProxy() {
				return false;
			}
		};
		graphObject = reply == null ? null : new GraphObject(reply);
	}

	public final HttpURLConnection getConnection() {
		return connection;
	}

	public final GraphObject getGraphObject() {
		return graphObject;
	}
}
