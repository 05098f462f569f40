// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCFadeIn (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.protocols.CCRGBAProtocol;

/**
 * reverse() throws here; the engine's gives a fade out.
 */
public class CCFadeIn extends CCIntervalAction {
	protected CCFadeIn(float d) {
		super(d);
	}

	public static CCFadeIn action(float d) {
		return new CCFadeIn(d);
	}

	@Override
	public void update(float t) {
		((CCRGBAProtocol) target).setOpacity((int) (255 * t));
	}
}
