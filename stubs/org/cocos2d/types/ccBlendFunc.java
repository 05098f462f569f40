// Stands in for cocos2d-android's org.cocos2d.types.ccBlendFunc (engine not rebuilt; draws nothing).
package org.cocos2d.types;

public class ccBlendFunc {
	public int src, dst;
}
