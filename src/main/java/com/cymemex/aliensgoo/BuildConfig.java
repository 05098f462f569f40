package com.cymemex.aliensgoo;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
