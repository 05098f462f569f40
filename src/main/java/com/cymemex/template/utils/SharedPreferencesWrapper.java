/*
 * A lazily created singleton over one private preferences file. getInstance builds a new instance
 * when it is called with a different application context, which keeps the instance tied to the
 * current Application. Each put opens its own editor and commits synchronously, so the call blocks
 * until the write has finished.
 */
package com.cymemex.template.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the game's one preferences file. Getters without a default give null, 0, 0L or
 * false; a value put is committed at once.
 */
public class SharedPreferencesWrapper {
	private static SharedPreferencesWrapper instance;

	private final Context context;
	private final SharedPreferences prefs;

	public static SharedPreferencesWrapper getInstance(Context ctx) {
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// An instance built for another application context is replaced, not reused.
		if(instance == null || instance.context != app) {
			instance = new SharedPreferencesWrapper(app);
		}
		return instance;
	}

	private SharedPreferencesWrapper(Context context) {
		this.context = context;
		// Every instance opens the same file by name, so replacing the instance keeps the stored
		// values.
		prefs = context.getSharedPreferences("beans", Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return getString(key, null);
	}

	/**
	 * def is returned when the key is absent; a key stored with another type makes the platform
	 * getter throw ClassCastException.
	 */
	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		return getLong(key, 0L);
	}

	public long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
