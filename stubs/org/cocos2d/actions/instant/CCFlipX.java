// Stands in for cocos2d-android's org.cocos2d.actions.instant.CCFlipX (engine not rebuilt; draws nothing).
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCSprite;

public class CCFlipX extends CCInstantAction {
	private final boolean flip;

	protected CCFlipX(boolean f) {
		flip = f;
	}

	public static CCFlipX action(boolean f) {
		return new CCFlipX(f);
	}

	@Override
	public void update(float t) {
		((CCSprite) target).setFlipX(flip);
	}
}
