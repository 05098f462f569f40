// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCTintTo (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor3B;

public class CCTintTo extends CCIntervalAction {
	private final ccColor3B to;
	private ccColor3B from;

	protected CCTintTo(float d, ccColor3B c) {
		super(d);
		to = new ccColor3B(c);
	}

	public static CCTintTo action(float d, ccColor3B c) {
		return new CCTintTo(d, c);
	}

	@Override
	public void start(CCNode aTarget) {
		super.start(aTarget);
		from = new ccColor3B(((CCRGBAProtocol) aTarget).getColor());
	}

	@Override
	public void update(float t) {
		((CCRGBAProtocol) target).setColor(ccColor3B.ccc3((int) (from.r + (to.r - from.r) * t),
				(int) (from.g + (to.g - from.g) * t), (int) (from.b + (to.b - from.b) * t)));
	}
}
