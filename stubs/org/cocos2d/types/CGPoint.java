// Stands in for cocos2d-android's org.cocos2d.types.CGPoint (engine not rebuilt; draws nothing).
package org.cocos2d.types;

/**
 * Mutable x and y; every static helper returns a fresh point and leaves its inputs unchanged.
 */
public class CGPoint {
	public float x, y;

	private CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static CGPoint ccp(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGPoint make(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGPoint zero() {
		return new CGPoint(0, 0);
	}

	public static CGPoint getZero() {
		return new CGPoint(0, 0);
	}

	public static CGPoint ccpAdd(CGPoint a, CGPoint b) {
		return new CGPoint(a.x + b.x, a.y + b.y);
	}

	public static CGPoint ccpSub(CGPoint a, CGPoint b) {
		return new CGPoint(a.x - b.x, a.y - b.y);
	}

	public static CGPoint ccpMult(CGPoint p, float s) {
		return new CGPoint(p.x * s, p.y * s);
	}

	public static CGPoint ccpNeg(CGPoint p) {
		return new CGPoint(-p.x, -p.y);
	}

	public static float ccpLengthSQ(CGPoint p) {
		return p.x * p.x + p.y * p.y;
	}

	public static float ccpDistance(CGPoint a, CGPoint b) {
		return (float) Math.sqrt(ccpLengthSQ(ccpSub(a, b)));
	}

	public static boolean equalToPoint(CGPoint a, CGPoint b) {
		return a.x == b.x && a.y == b.y;
	}

	public CGPoint copy() {
		return new CGPoint(x, y);
	}

	public void set(CGPoint p) {
		x = p.x;
		y = p.y;
	}
}
