// Stands in for cocos2d-android's org.cocos2d.config.ccMacros (engine not rebuilt; draws nothing).
package org.cocos2d.config;

public class ccMacros {
	public static float CC_DEGREES_TO_RADIANS(float deg) {
		return deg * (float) Math.PI / 180f;
	}
}
