/*
 * Holds the session-opening options that are read back through the getters. Only the publish
 * permissions and the status callback can be changed; the audience and login behaviour keep their
 * defaults. authorizationType stays null until setPublishPermissions accepts a list, which tells a
 * publish request apart from the defaults.
 */
package com.cymemex.beans.facebook;

import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.internal.SessionAuthorizationType;

import java.util.Collections;
import java.util.List;

/**
 * Login settings FacebookHandler opens a session with, as the SDK's LoginButton keeps them.
 */
class LoginButtonProperties {
	private SessionDefaultAudience defaultAudience = SessionDefaultAudience.FRIENDS;
	private List<String> permissions = Collections.<String>emptyList();
	private SessionAuthorizationType authorizationType = null;
	private SessionLoginBehavior loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
	private Session.StatusCallback sessionStatusCallback;

	/**
	 * An open session keeps its permissions: a list it does not already hold is ignored.
	 */
	public void setPublishPermissions(List<String> permissions, Session session) {
		if (permissions == null || permissions.isEmpty()) {
			throw new IllegalArgumentException("Permissions for publish actions cannot be null or empty.");
		}
		// Any list is taken when there is no session or it is not yet opened. An opened session
		// takes only lists it already fully holds: if it holds [a, b], the list [a] is taken,
		// while [a, c] is logged and the old list is kept.
		if (session != null && session.isOpened() && !session.getPermissions().containsAll(permissions)) {
			Log.e("LoginButtonProperties", "Cannot set additional permissions when session is already open.");
			return;
		}
		this.permissions = permissions;
		authorizationType = SessionAuthorizationType.PUBLISH;
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}

	public SessionDefaultAudience getDefaultAudience() {
		return defaultAudience;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public SessionLoginBehavior getLoginBehavior() {
		return loginBehavior;
	}

	public SessionAuthorizationType getAuthorizationType() {
		return authorizationType;
	}
}
