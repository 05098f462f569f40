// Stand-in for com.facebook.SessionLoginBehavior of the Facebook Android SDK 3.x.
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
