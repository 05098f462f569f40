// Stands in for cocos2d-android's org.cocos2d.actions.interval.CCFadeOut (engine not rebuilt; draws nothing).
package org.cocos2d.actions.interval;

import org.cocos2d.protocols.CCRGBAProtocol;

/**
 * reverse() throws here; the engine's gives a fade in.
 */
public class CCFadeOut extends CCIntervalAction {
	protected CCFadeOut(float d) {
		super(d);
	}

	public static CCFadeOut action(float d) {
		return new CCFadeOut(d);
	}

	@Override
	public void update(float t) {
		((CCRGBAProtocol) target).setOpacity((int) (255 * (1 - t)));
	}
}
