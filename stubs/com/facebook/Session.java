// Stand-in for com.facebook.Session of the Facebook Android SDK 3.x. The sign-in service cannot be
// reached, so opening signs in the stand-in account (StandInAccount); its token and permissions are
// kept in SharedPreferences, so a session made on the next start finds CREATED_TOKEN_LOADED.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.internal.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Session {
	private static final String PREFS = "com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY";
	private static final String SAVE_KEY = "com.facebook.sdk.Session.saveSessionKey";
	private static Session activeSession;

	private final Context context;
	private final String applicationId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state;
	private String token;
	private ArrayList<String> permissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public Session(Context context) {
		this(context, Utility.getMetadataApplicationId(context));
	}

	private Session(Context context, String applicationId) {
		if (applicationId == null) throw new IllegalArgumentException("applicationId is null");
		this.context = context.getApplicationContext();
		this.applicationId = applicationId;
		SharedPreferences prefs = prefs();
		token = prefs.getString("token", null);
		if (token != null) permissions.addAll(prefs.getStringSet("permissions", new HashSet<String>()));
		state = token == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
			StatusCallback callback, Bundle bundle) {
		Bundle saved = bundle == null ? null : bundle.getBundle(SAVE_KEY);
		if (saved == null) return null;
		Session session = new Session(context, saved.getString("applicationId"));
		// An open session comes back open; one that was still signing in starts over.
		if (SessionState.OPENED.name().equals(saved.getString("state"))) {
			session.state = SessionState.OPENED;
			session.token = saved.getString("token");
			session.permissions = saved.getStringArrayList("permissions");
		}
		session.addCallback(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session == null || bundle == null) return;
		Bundle saved = new Bundle();
		saved.putString("applicationId", session.applicationId);
		saved.putString("state", session.state.name());
		saved.putString("token", session.token);
		saved.putStringArrayList("permissions", session.permissions);
		bundle.putBundle(SAVE_KEY, saved);
	}

	public final SessionState getState() {
		return state;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final List<String> getPermissions() {
		return permissions;
	}

	public final void openForRead(OpenRequest openRequest) {
		// Read and publish opens behave the same here, unlike the SDK, whose openForRead throws a
		// FacebookException when it is given publish permissions.
		open(openRequest);
	}

	public final void openForPublish(OpenRequest openRequest) {
		open(openRequest);
	}

	public final void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
	}

	public final void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * The stand-in signs in without a login activity, so no activity result belongs to it.
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Signs in the stand-in account on the main looper: a loaded token is used again, otherwise a
	 * new one is issued with the requested permissions added.
	 */
	private void open(OpenRequest request) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException("Cannot open a session in state " + state);
		}
		addCallback(request.callback);
		for (String p : request.permissions) if (!permissions.contains(p)) permissions.add(p);
		setState(SessionState.OPENING, null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (token == null) token = "standin-" + StandInAccount.get().user.getString("uid") + "-" + System.currentTimeMillis();
					prefs().edit().putString("token", token)
							.putStringSet("permissions", new HashSet<String>(permissions)).commit();
					if (Settings.isLoggingBehaviorEnabled(LoggingBehavior.INCLUDE_ACCESS_TOKENS)) {
						Log.d("Session", "access token " + token);
					}
					setState(SessionState.OPENED, null);
				} catch (Exception e) {
					setState(SessionState.CLOSED_LOGIN_FAILED, e);
				}
			}
		});
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}

	public static final class Builder {
		private final Context context;
		private String applicationId;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			// Without setApplicationId this throws IllegalArgumentException, whereas the SDK's
			// Builder falls back to the manifest's com.facebook.sdk.ApplicationId.
			return new Session(context, applicationId);
		}
	}

	/**
	 * Audience and login behaviour only shape the real login screen, which the stand-in does not have.
	 */
	public static final class OpenRequest {
		private StatusCallback callback;
		private List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest(Fragment fragment) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}

		public OpenRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}
}
