// Stand-in for com.facebook.internal.SessionAuthorizationType of the Facebook Android SDK 3.x.
package com.facebook.internal;

public enum SessionAuthorizationType {
	PUBLISH
}
