// Stands in for cocos2d-android's org.cocos2d.types.ccColor3B (engine not rebuilt; draws nothing).
package org.cocos2d.types;

public class ccColor3B {
	/**
	 * Only white, black and red exist in this stub, while the library also defines yellow, blue
	 * and others.
	 */
	public static final ccColor3B ccWHITE = new ccColor3B(255, 255, 255);
	public static final ccColor3B ccBLACK = new ccColor3B(0, 0, 0);
	public static final ccColor3B ccRED = new ccColor3B(255, 0, 0);

	public int r, g, b;

	public ccColor3B(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public ccColor3B(ccColor3B c) {
		this(c.r, c.g, c.b);
	}

	public static ccColor3B ccc3(int r, int g, int b) {
		return new ccColor3B(r, g, b);
	}

	public static boolean isEqualsToColor(ccColor3B a, ccColor3B b) {
		return a.r == b.r && a.g == b.g && a.b == b.b;
	}

	public boolean isEqualsToColor(ccColor3B c) {
		return isEqualsToColor(this, c);
	}
}
