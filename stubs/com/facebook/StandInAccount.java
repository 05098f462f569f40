// Part of the Facebook SDK 3.x stand-in (no SDK class): the stand-in account that Session signs in,
// read from account.json beside this file on the class path, and the Graph service that answers
// Request and WebDialog from it.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInAccount {
	private static final Pattern SELECT = Pattern.compile("SELECT (.+?) FROM (\\w+) WHERE (.*)", Pattern.CASE_INSENSITIVE);
	private static final Pattern NOT_IN = Pattern.compile("NOT \\(uid2 in \\(([^)]*)\\)\\)", Pattern.CASE_INSENSITIVE);
	private static StandInAccount instance;
	private static int lastId;

	final URL url;
	final JSONObject user;
	final JSONArray friends;

	private StandInAccount() throws Exception {
		url = StandInAccount.class.getResource("account.json");
		InputStream in = url.openStream();
		try {
			JSONObject account = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			user = account.getJSONObject("user");
			friends = account.getJSONArray("friends");
		} finally {
			in.close();
		}
	}

	public static synchronized StandInAccount get() throws Exception {
		if (instance == null) instance = new StandInAccount();
		return instance;
	}

	/**
	 * Answers a Graph call of an open session: GET fql (the user, or the friends less those the
	 * query's NOT (uid2 in (...)) names) and POST me/feed (needs publish_actions).
	 */
	Response answer(Session session, String graphPath, Bundle parameters, HttpMethod method) throws Exception {
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		if (session == null || !session.isOpened()) return error(400, "An active access token must be used");
		if (method == HttpMethod.GET && path.equals("fql")) {
			Matcher m = SELECT.matcher(parameters.getString("q"));
			if (!m.matches()) return error(400, "Unsupported query");
			JSONArray data = new JSONArray();
			if (m.group(2).equalsIgnoreCase("user") && m.group(3).matches("uid\\s*=\\s*me\\(\\)")) {
				data.put(select(user, m.group(1)));
			} else if (m.group(2).equalsIgnoreCase("user") && m.group(3).contains("FROM friend")) {
				Matcher not = NOT_IN.matcher(m.group(3));
				List<String> left = new ArrayList<String>();
				if (not.find()) left = Arrays.asList(not.group(1).replaceAll("['\\s]", "").split(","));
				boolean nonUsers = m.group(3).matches(".*is_app_user\\s*=\\s*0.*");
				for (int i = 0; i < friends.length(); i++) {
					JSONObject f = friends.getJSONObject(i);
					if (left.contains(f.getString("uid")) || (nonUsers && f.optBoolean("is_app_user"))) continue;
					data.put(select(f, m.group(1)));
				}
			} else {
				return error(400, "Unsupported query");
			}
			return new Response(url, 200, new JSONObject().put("data", data));
		}
		if (method == HttpMethod.POST && path.equals("me/feed")) {
			if (!session.getPermissions().contains("publish_actions")) return error(403, "publish_actions is needed");
			return new Response(url, 200, new JSONObject().put("id", user.getString("uid") + "_" + nextId()));
		}
		return error(400, "Unknown path " + graphPath);
	}

	/**
	 * Sends an app request to the friend named by "to"; the reply has the request id.
	 */
	public Bundle sendRequest(Session session, Bundle parameters) throws JSONException {
		if (session == null || !session.isOpened()) throw new FacebookException("The session is not open");
		String to = parameters.getString("to");
		for (int i = 0; i < friends.length(); i++) {
			if (friends.getJSONObject(i).getString("uid").equals(to)) {
				Bundle values = new Bundle();
				values.putString("request", String.valueOf(nextId()));
				return values;
			}
		}
		throw new FacebookException("No friend " + to);
	}

	private static synchronized int nextId() {
		return ++lastId;
	}

	/**
	 * The selected columns of a row; a picture name is resolved beside the account file.
	 */
	private JSONObject select(JSONObject row, String columns) throws Exception {
		JSONObject ret = new JSONObject();
		for (String c : columns.split("\\s*,\\s*")) {
			Object v = row.get(c);
			ret.put(c, c.equals("pic") ? String.valueOf(new URL(url, (String) v)) : v);
		}
		return ret;
	}

	private Response error(int code, String message) {
		Log.w("StandInAccount", code + " " + message);
		return new Response(url, code, null);
	}
}
