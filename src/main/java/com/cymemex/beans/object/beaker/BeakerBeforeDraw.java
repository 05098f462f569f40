/*
 * Draws the layers beneath a beaker and plays its game-clear effects. A shadow is shown while the
 * beaker is selected. A flash, a colored liquid and a bubble animation exist only when the beaker
 * has clear terms. onEnter builds the children before calling super.onEnter. runActionGameClear
 * plays a sound and starts the flash, the rising liquid and the looping bubbles together, relying
 * on the children and animation made only when getClearTerms() is non-null.
 */
package com.cymemex.beans.object.beaker;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayManager;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class BeakerBeforeDraw extends CCNode {

	private static final int TAG_SPRITE_CIRCLE = 1;
	private static final int TAG_SPRITE_SHADOW = 2;
	private static final int TAG_SPRITE_LUX = 10;
	private static final int TAG_SPRITE_LIQUID = 11;
	private static final int TAG_SPRITE_BUBBLE = 12;

	/**
	 * Liquid tint used when the beaker has no result color.
	 */
	public static final ccColor3B DEFAULT_LIQUID_COLOR = new ccColor3B(0, 0xff, 0xff);

	private Beaker beaker;
	private String file;
	private CCAnimation gameClearAnimation;

	public BeakerBeforeDraw(Beaker beaker, String file) {
		this.beaker = beaker;
		this.file = file;
	}

	@Override
	public void onEnter() {
		initChildren();
		if (beaker.getClearTerms() != null) {
			initGameClearAnimation();
		}
		super.onEnter();
	}

	private void initChildren() {
		CGSize s = getContentSize();

		// The shadow name cuts the path at its first '.', so play/basket07.png becomes
		// play/basket07_shadow.png.
		String backgroundFile = this.file.substring(0, this.file.indexOf("."));
		backgroundFile += "_shadow.png";
		CCSprite shadow = new CCSprite(backgroundFile);
		shadow.setVisible(false);
		shadow.setAnchorPoint(1.0f / 2f, 1.0f / 2f);
		shadow.setPosition(s.width / 2f, s.height / 2f);
		shadow.setTag(TAG_SPRITE_SHADOW);
		addChild(shadow);

		if (beaker.getClearTerms() != null) {
			CCSprite lux = new CCSprite("play/beaker_effect_lux.png");
			lux.setAnchorPoint(1.0f / 2f, 1.0f / 2f);
			lux.setPosition(s.width / 2f, s.height / 2f);
			lux.setOpacity(0);
			// The tag is also the z-order, so lux (10), liquid (11) and bubble (12) stack in that
			// order; lux starts fully transparent.
			addChild(lux, TAG_SPRITE_LUX, TAG_SPRITE_LUX);

			String liquidFile = this.file.replace(".png", "_liquid.png");
			ccColor3B color = beaker.getResultColor();
			if (color == null) color = DEFAULT_LIQUID_COLOR;
			CCSprite liquid = new CCSprite(liquidFile);
			// The liquid is anchored at its bottom center on the node's bottom edge and scaled to
			// half height, so scaling back to 1 makes it rise from the bottom.
			liquid.setAnchorPoint(1.0f / 2f, 0);
			liquid.setPosition(getContentSize().width / 2f, 0);
			liquid.setColor(color);
			liquid.setScaleY(0.5f);
			liquid.setVisible(false);
			addChild(liquid, TAG_SPRITE_LIQUID, TAG_SPRITE_LIQUID);
		}
	}

	private void initGameClearAnimation() {
		this.gameClearAnimation = CCAnimation.animation("", 0.07f);

		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("play/basket_bubble.plist");

		// Sixteen frames at 0.07 s give a 1.12 s loop.
		for (int i = 1; i <= 16; i++) {
			String file = String.format("play/basket_bubble/basket_bubble%02d.png", i);

			CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(file);
			this.gameClearAnimation.addFrame(frame);
		}
	}

	public void runSelectEffect() {
		// Both selection methods only toggle the shadow's visibility, so they can be called in any
		// order and repeatedly.
		getChildByTag(TAG_SPRITE_SHADOW).setVisible(true);
	}

	public void stopSelectEffect() {
		getChildByTag(TAG_SPRITE_SHADOW).setVisible(false);
	}

	public void runActionGameClear() {
		// Needs clear terms: without them the lux and liquid children and gameClearAnimation are
		// never created.
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BEAKER_ACTIVE);

		runActionLux();
		runActionLiquid();
		runActionBubble();
	}

	private void runActionLux() {
		// Fades in over 0.14 s and out again, a 0.28 s flash.
		CCFadeTo fade1 = CCFadeTo.action(0.14f, 255);
		CCFadeTo fade2 = CCFadeTo.action(0.14f, 0);

		CCNode lux = getChildByTag(TAG_SPRITE_LUX);
		lux.runAction(CCSequence.actions(fade1, fade2));
	}

	private void runActionLiquid() {
		CCNode liquid = getChildByTag(TAG_SPRITE_LIQUID);
		liquid.setVisible(true);
		CCScaleTo scale = CCScaleTo.action(0.14f, 1, 1);
		liquid.runAction(scale);
	}

	private void runActionBubble() {
		CGSize s = getContentSize();
		// The sprite is created with no image, and the animation supplies its frames. Each call
		// adds another bubble sprite.
		CCSprite sp = new CCSprite();
		sp.setAnchorPoint(1.0f / 2f, 1.0f / 2f);
		sp.setPosition(s.width / 2f, s.height / 2f);
		addChild(sp, TAG_SPRITE_BUBBLE);

		CCAnimate animate = CCAnimate.action(this.gameClearAnimation);

		sp.runAction(CCRepeatForever.action(animate));
	}
}
