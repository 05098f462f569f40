// Stand-in for com.facebook.TokenCachingStrategy of the Facebook Android SDK 3.x: only the type that
// Session.restoreSession takes (the code passes null; the stand-in keeps its token in SharedPreferences).
package com.facebook;

public abstract class TokenCachingStrategy {
}
