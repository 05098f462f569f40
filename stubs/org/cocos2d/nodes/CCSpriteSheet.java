// Stands in for cocos2d-android's org.cocos2d.nodes.CCSpriteSheet: a node whose children share one texture.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

/**
 * Only keeps the texture; children are not batched, and capacity is ignored.
 */
public class CCSpriteSheet extends CCNode {
	private final CCTexture2D texture;

	protected CCSpriteSheet(CCTexture2D texture) {
		this.texture = texture;
	}

	public static CCSpriteSheet spriteSheet(String file, int capacity) {
		return new CCSpriteSheet(CCTextureCache.sharedTextureCache().addImage(file));
	}

	public static CCSpriteSheet spriteSheet(CCTexture2D texture, int capacity) {
		return new CCSpriteSheet(texture);
	}

	public CCTexture2D getTexture() {
		return texture;
	}
}
