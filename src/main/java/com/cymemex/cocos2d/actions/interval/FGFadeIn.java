package com.cymemex.cocos2d.actions.interval;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.protocols.CCRGBAProtocol;

/**
 * FadeIn an object that implements the CCRGBAProtocol protocol. It modifies the
 * opacity from 0 to the given opacity. The "reverse" of this action is FadeOut
 */
public class FGFadeIn extends CCIntervalAction {
	private float opacity;

	public static FGFadeIn action(float t, float opacity) {
		return new FGFadeIn(t, opacity);
	}

	protected FGFadeIn(float t, float opacity) {
		super(t);
		this.opacity = opacity;
	}

	@Override
	public FGFadeIn copy() {
		return new FGFadeIn(duration, opacity);
	}

	/**
	 * Rises linearly from 0 to the stored opacity, truncated to int: 255 at t = 0.5 gives 127. The
	 * target must implement CCRGBAProtocol.
	 */
	@Override
	public void update(float t) {
		((CCRGBAProtocol) target).setOpacity((int) (opacity * t));
	};

	@Override
	public FGFadeOut reverse() {
		return FGFadeOut.action(duration, this.opacity);
	}
}
