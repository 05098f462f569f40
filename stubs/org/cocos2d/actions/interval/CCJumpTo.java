// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCJumpTo (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Moves the node to a position in a number of parabolic jumps of the given height. */
public class CCJumpTo extends CCIntervalAction {
	private final CGPoint endPosition;
	private final float height;
	private final int jumps;
	private CGPoint startPosition, delta;

	protected CCJumpTo(float d, CGPoint p, float h, int j) {
		super(d);
		endPosition = p.copy();
		height = h;
		jumps = j;
	}

	public static CCJumpTo action(float d, CGPoint p, float height, int jumps) {
		return new CCJumpTo(d, p, height, jumps);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startPosition = aTarget.getPosition();
		delta = CGPoint.ccpSub(endPosition, startPosition);
	}

	@Override
	public void update(float t) {
		float frac = (t * jumps) % 1f;
		float y = height * 4 * frac * (1 - frac) + delta.y * t;
		target.setPosition(startPosition.x + delta.x * t, startPosition.y + y);
	}
}
