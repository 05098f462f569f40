/*
 * Instant action that swaps a sprite's displayed frame to a fixed one.
 */
package com.cymemex.template.CCBReader;

import org.cocos2d.actions.instant.CCInstantAction;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

/**
 * Set the spriteframe
 */
public class CCBSetSpriteFrame extends CCInstantAction {
	private CCSpriteFrame spriteFrame;

	public CCBSetSpriteFrame(CCSpriteFrame sf) {
		spriteFrame = sf;
	}

	public static CCBSetSpriteFrame action(CCSpriteFrame sf) {
		return new CCBSetSpriteFrame(sf);
	}

	@Override
	public CCInstantAction copy() {
		return new CCBSetSpriteFrame(spriteFrame);
	}

	/**
	 * The target must be a CCSprite or the cast throws ClassCastException; copies share the same
	 * frame object.
	 */
	@Override
	public void update(float time) {
		((CCSprite) target).setDisplayFrame(spriteFrame);
	}
}
