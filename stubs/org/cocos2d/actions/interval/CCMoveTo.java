// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCMoveTo (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Moves the node from where it is at the start to a position, through setPosition(float, float). */
public class CCMoveTo extends CCIntervalAction {
	private final CGPoint endPosition;
	protected CGPoint startPosition, delta;

	protected CCMoveTo(float d, CGPoint p) {
		super(d);
		endPosition = p.copy();
	}

	public static CCMoveTo action(float d, CGPoint p) {
		return new CCMoveTo(d, p);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		startPosition = aTarget.getPosition();
		delta = CGPoint.ccpSub(endPosition, startPosition);
	}

	@Override
	public void update(float t) {
		target.setPosition(startPosition.x + delta.x * t, startPosition.y + delta.y * t);
	}
}
