// Stand-in for com.facebook.internal.Utility of the Facebook Android SDK 3.x: the app id from the
// manifest meta-data com.facebook.sdk.ApplicationId.
package com.facebook.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class Utility {
	public static String getMetadataApplicationId(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData == null) return null;
			Object id = ai.metaData.get("com.facebook.sdk.ApplicationId");
			// A value given as @string/... reaches the bundle as its resource id.
			return id instanceof Integer ? context.getString((Integer) id) : (String) id;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
