// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCBezierBy (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CCBezierConfig;
import org.cocos2d.types.CGPoint;

/** Moves the node along a cubic Bezier curve given relative to its start position. */
public class CCBezierBy extends CCIntervalAction {
	private final CGPoint c1, c2, end;
	private CGPoint startPosition;

	protected CCBezierBy(float d, CCBezierConfig c) {
		super(d);
		c1 = c.controlPoint_1.copy();
		c2 = c.controlPoint_2.copy();
		end = c.endPosition.copy();
	}

	public static CCBezierBy action(float d, CCBezierConfig c) {
		return new CCBezierBy(d, c);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startPosition = aTarget.getPosition();
	}

	private static float bezier(float b, float c, float d, float t) {
		float u = 1 - t;
		return 3 * t * u * u * b + 3 * t * t * u * c + t * t * t * d;
	}

	@Override
	public void update(float t) {
		target.setPosition(startPosition.x + bezier(c1.x, c2.x, end.x, t), startPosition.y + bezier(c1.y, c2.y, end.y, t));
	}
}
