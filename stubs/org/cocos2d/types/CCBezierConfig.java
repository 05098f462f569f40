// Stands in for cocos2d-android's org.cocos2d.types.CCBezierConfig (engine not rebuilt; draws nothing).
package org.cocos2d.types;

/**
 * Plain point holder.
 */
public class CCBezierConfig {
	public CGPoint controlPoint_1, controlPoint_2, endPosition;
}
