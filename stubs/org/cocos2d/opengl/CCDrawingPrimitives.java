// Stands in for cocos2d-android's org.cocos2d.opengl.CCDrawingPrimitives: nothing is drawn.
package org.cocos2d.opengl;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.types.CGPoint;

/**
 * Every call returns at once and ignores its arguments.
 */
public class CCDrawingPrimitives {
	public static void ccDrawLine(GL10 gl, CGPoint origin, CGPoint destination) {
	}

	public static void ccDrawPoly(GL10 gl, CGPoint[] vertices, int count, boolean closed) {
	}

	public static void ccDrawCircle(GL10 gl, CGPoint center, float r, float angle, int segments, boolean drawLineToCenter) {
	}
}
