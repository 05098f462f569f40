// Stands in for cocos2d-android's org.cocos2d.types.CGSize (engine not rebuilt; draws nothing).
package org.cocos2d.types;

public class CGSize {
	public float width, height;

	private CGSize(float w, float h) {
		width = w;
		height = h;
	}

	public static CGSize make(float w, float h) {
		return new CGSize(w, h);
	}

	public static CGSize zero() {
		return new CGSize(0, 0);
	}

	public static CGSize getZero() {
		return new CGSize(0, 0);
	}

	public CGSize copy() {
		return new CGSize(width, height);
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
