package com.cymemex.cocos2d.actions.interval;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.protocols.CCRGBAProtocol;

/**
 * FadeOut an object that implements the CCRGBAProtocol protocol. It modifies
 * the opacity from the given opacity to 0. The "reverse" of this action is FadeIn
 */
public class FGFadeOut extends CCIntervalAction {
	private float opacity;

	public static FGFadeOut action(float t, float opacity) {
		return new FGFadeOut(t, opacity);
	}

	protected FGFadeOut(float t, float opacity) {
		super(t);
		this.opacity = opacity;
	}

	@Override
	public FGFadeOut copy() {
		return new FGFadeOut(duration, opacity);
	}

	/**
	 * Falls linearly from the stored opacity to 0, truncated to int: 200 at t = 0.25 gives 150.
	 * The target must implement CCRGBAProtocol.
	 */
	@Override
	public void update(float t) {
		((CCRGBAProtocol) target).setOpacity((int) (opacity * (1 - t)));
	}

	@Override
	public FGFadeIn reverse() {
		return FGFadeIn.action(duration, this.opacity);
	}
}
