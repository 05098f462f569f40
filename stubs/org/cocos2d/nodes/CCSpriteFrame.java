// Stands in for cocos2d-android's org.cocos2d.nodes.CCSpriteFrame: a rect of a texture and its untrimmed size.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * Keeps texture, rect and size only; both factories drop the offset and the name and size the
 * frame by its rect.
 */
public class CCSpriteFrame {
	private final CCTexture2D texture;
	private final CGRect rect;
	private final CGSize originalSize;

	CCSpriteFrame(CCTexture2D texture, CGRect rect, CGSize originalSize) {
		this.texture = texture;
		this.rect = rect.copy();
		this.originalSize = originalSize.copy();
	}

	public static CCSpriteFrame frame(CCTexture2D texture, CGRect rect, CGPoint offset) {
		return new CCSpriteFrame(texture, rect, rect.size);
	}

	/** The offset and the name do not change a frame that is not drawn. */
	public static CCSpriteFrame frame(CCTexture2D texture, CGRect rect, String name) {
		return new CCSpriteFrame(texture, rect, rect.size);
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public CGRect getRect() {
		return rect.copy();
	}

	public CGSize getOriginalSize() {
		return originalSize.copy();
	}
}
