package com.cymemex.cocos2d.config;

/**
 * Assumed window size of 1280 by 800, kept as floats for layout arithmetic.
 */
public class FGConfig {
	/** set this value to your supposed windows' width */
	public static final float SUPPOSED_WIN_WIDTH = 1280;
	/** set this value to your supposed windows' height */
	public static final float SUPPOSED_WIN_HEIGHT = 800;
}
