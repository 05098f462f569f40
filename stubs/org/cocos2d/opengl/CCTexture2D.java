// Stands in for cocos2d-android's org.cocos2d.opengl.CCTexture2D: only the image size; nothing is uploaded or drawn.
package org.cocos2d.opengl;

import org.cocos2d.types.CGSize;

/**
 * Holds only a size and a name, which toString returns; nothing touches GL.
 */
public class CCTexture2D {
	private final float width;
	private final float height;

	/** What the image was made from, for what the start prints. */
	private String name = "";

	public CCTexture2D(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public CCTexture2D(float width, float height, String name) {
		this(width, height);
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public CGSize getContentSize() {
		return CGSize.make(width, height);
	}
}
