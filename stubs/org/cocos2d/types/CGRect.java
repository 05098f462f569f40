// Stands in for cocos2d-android's org.cocos2d.types.CGRect (engine not rebuilt; draws nothing).
package org.cocos2d.types;

public class CGRect {
	public CGPoint origin;
	public CGSize size;

	private CGRect(float x, float y, float w, float h) {
		origin = CGPoint.ccp(x, y);
		size = CGSize.make(w, h);
	}

	public static CGRect make(float x, float y, float w, float h) {
		return new CGRect(x, y, w, h);
	}

	public static CGRect make(CGPoint o, CGSize s) {
		return new CGRect(o.x, o.y, s.width, s.height);
	}

	public CGRect copy() {
		return new CGRect(origin.x, origin.y, size.width, size.height);
	}

	public static float minX(CGRect r) {
		return r.origin.x;
	}

	public static float maxX(CGRect r) {
		return r.origin.x + r.size.width;
	}

	public static float midX(CGRect r) {
		return r.origin.x + r.size.width / 2;
	}

	public static float minY(CGRect r) {
		return r.origin.y;
	}

	public static float maxY(CGRect r) {
		return r.origin.y + r.size.height;
	}

	public static float midY(CGRect r) {
		return r.origin.y + r.size.height / 2;
	}

	public static boolean containsPoint(CGRect r, CGPoint p) {
		return p.x >= minX(r) && p.x <= maxX(r) && p.y >= minY(r) && p.y <= maxY(r);
	}

	public static boolean intersects(CGRect a, CGRect b) {
		return !(maxX(a) < minX(b) || maxX(b) < minX(a) || maxY(a) < minY(b) || maxY(b) < minY(a));
	}

	/** The rect scaled by s about the point at the fraction anchor of its size. */
	public static CGRect ccrMult(CGRect r, float s, CGPoint anchor) {
		float px = r.origin.x + r.size.width * anchor.x;
		float py = r.origin.y + r.size.height * anchor.y;
		return new CGRect(px - (px - r.origin.x) * s, py - (py - r.origin.y) * s, r.size.width * s, r.size.height * s);
	}
}
