// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCMoveBy (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Moves the node by an offset from where it is at the start. */
public class CCMoveBy extends CCMoveTo {
	private final CGPoint by;

	protected CCMoveBy(float d, CGPoint p) {
		super(d, p);
		by = p.copy();
	}

	public static CCMoveBy action(float d, CGPoint p) {
		return new CCMoveBy(d, p);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		delta = by.copy();
	}

	@Override
	public CCMoveBy reverse() {
		return new CCMoveBy(duration, CGPoint.ccpNeg(by));
	}
}
