/*
 * Plays a warp effect at this node's position and then runs the caller's callback. runAction
 * starts two effects at once, each on its own child sprite. The first is a flash sprite chosen by
 * the basket image, which shrinks to nothing in 0.18 s. The second is an eight-frame warp
 * animation that then calls the given callback and finally removeSelf on this node.
 */
package com.cymemex.beans.game.complete;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncO;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;

public class BeakerWarp extends CCNode {

	/**
	 * Compared case-insensitively in runActionWhite. Any path other than the three basket images
	 * keeps the basket05 flash.
	 */
	private String beakerFile;

	public BeakerWarp(String file) {
		beakerFile = file;
	}

	public void runAction(Object callbackTarget, String callbackSelector,
			Object sender) {

		runActionWhite();

		runActionWarpAnimate(callbackTarget, callbackSelector, sender);
	}

	private void runActionWhite() {
		String warpFile = "clear/warp/effect_warp_basket05.png";
		if (beakerFile.equalsIgnoreCase("play/basket05.png")) {
			warpFile = "clear/warp/effect_warp_basket05.png";
		} else if (beakerFile.equalsIgnoreCase("play/basket06.png")) {
			warpFile = "clear/warp/effect_warp_basket06.png";
		} else if (beakerFile.equalsIgnoreCase("play/basket07.png")) {
			warpFile = "clear/warp/effect_warp_basket07.png";
		}

		CCSprite spr = new CCSprite(warpFile);
		spr.setAnchorPoint(0.5f, 0.5f);
		addChild(spr);

		CCScaleTo scaleTo = CCScaleTo.action(0.18f, 0.f);

		spr.runAction(scaleTo);
	}

	private void runActionWarpAnimate(Object callbackTarget,
			String callbackSelector, Object sender) {

		CCAnimation animation = CCAnimation.animation("", 0.07f);
		// Frames 01 to 08 are looked up by name. The plist is loaded into the shared cache only on
		// the first miss, so later frames and later warps come straight from the cache.
		for (int i = 1; i <= 8; i++) {
			String file = String.format("clear/warp/effect_warp/effect_warp_%02d.png", i);
			CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(file);
			if (frame == null) {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("clear/warp/effect_warp.plist");
				frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(file);
			}
			animation.addFrame(frame);
		}

		CCDelayTime delay = CCDelayTime.action(0.07f);
		// At 0.07 s per frame the eight frames last 0.56 s, so with the leading 0.07 s delay the
		// callback runs about 0.63 s after start. Passing false leaves the last frame showing
		// until removal.
		CCAnimate animate = CCAnimate.action(animation, false);
		CCCallFuncO callback = CCCallFuncO.action(callbackTarget, callbackSelector, sender);
		CCCallFunc remove = CCCallFunc.action(this, "removeSelf");

		// Built from frame 01 so the sprite shows a picture during the delay.
		CCSprite spr = new CCSprite(animation.frames().get(0));
		spr.setAnchorPoint(0.5f, 0.5f);
		addChild(spr);

		spr.runAction(CCSequence.actions(
				delay,
				animate, 
				callback,
				remove
				));
	}

}
