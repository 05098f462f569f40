// Stand-in for com.facebook.Settings of the Facebook Android SDK 3.x: logging behaviours and the
// install ping, which here is only logged (no server is reached).
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;

public final class Settings {
	private static final HashSet<LoggingBehavior> loggingBehaviors = new HashSet<LoggingBehavior>();

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		loggingBehaviors.add(behavior);
	}

	static boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
		return loggingBehaviors.contains(behavior);
	}

	public static void publishInstallAsync(Context context, String applicationId) {
		Log.d("Settings", "publishInstall " + applicationId);
	}
}
