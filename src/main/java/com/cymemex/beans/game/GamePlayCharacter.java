/*
 * Gives the player's chosen character a sprite whose looks come from three kinds of source: frame
 * animations built once from cached sprite sheets, a CCB node graph swapped in for the normal,
 * reaction and failed poses, and action sequences played when a stage ends. The character ID is
 * read once in the constructor and picks every character-specific frame, CCB file and sound.
 * runActionGameComplete must run before appearAnimateCallback or runActionGameOver, because it
 * stores the callback target and selector that both of them fire when they finish.
 */
package com.cymemex.beans.game;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.template.CCBReader.CCBAnimationManager;
import com.cymemex.template.CCBReader.CCBReader;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCJumpTo;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class GamePlayCharacter extends CCSprite{
	
	public static final String APPEAR_ANIMATION  = "appearAnimation";
	public static final String CLEAR_ANIMATION  = "clearAnimation";
	
	public static final String CHARACTER_1 = "char001";
	public static final String CHARACTER_2 = "char002";
	public static final String CHARACTER_3 = "char003";
	public static final String CHARACTER_4 = "char004";
	

	private final int ANIMATION_NORMAL = 1;
	private final int ANIMATION_REACTION = 2;
	private final int ANIMATION_FAIL = 3;
	
	/**
	 * Tag of the single CCB child; each pose change or end-of-stage sequence removes the child
	 * under this tag first, so at most one pose node is attached at a time.
	 */
	private final int TAG_CCB = 100;
	
	private String charID;
	private CGPoint offset;
	private Object actionCallbackTarget;
	private String actionCallbackSelector;
	
	public GamePlayCharacter() {
		charID = GamePlayManager.getInstance().getSelectCharacterID();
		initAni();
	}
	
	private void initAni() {
		// The sheets must be in the shared frame cache before the getSpriteFrame lookups below, or
		// those lookups find no frames.
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("clear/charEffect/effect_convert.plist");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("clear/charEffect/stageclear.plist");
		
		// Each frame lasts 0.07 s, so the full appear animation of 4 shared frames plus 3
		// character frames runs about 0.49 s.
		CCAnimation appearAnimation = CCAnimation.animation(APPEAR_ANIMATION, 0.07f);
		CCSpriteFrame frame = null;
		String file = null;
		for (int i=1; i<=4; i++) {
			file = String.format("clear/charEffect/effect_convert/effect_convert_%02d.png", i);
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(file);
			appearAnimation.addFrame(frame);
		}
		addAnimation(appearAnimation);
		
		// These character frames are added to the same appearAnimation object after addAnimation,
		// so they follow the four shared convert frames. For example, "char002" loads
		// effect_convert_char002_01.png through _03.png.
		for (int i=1; i<=3; i++) {
			file = String.format("clear/charEffect/effect_convert/effect_convert_%s_%02d.png", charID, i);
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(file);
			appearAnimation.addFrame(frame);
		}
		
		CCAnimation clearAnimation = CCAnimation.animation(CLEAR_ANIMATION, 0.07f);
		for (int i=1; i<=3; i++) {
			file = String.format("clear/charEffect/stageclear/stageclear_%s_%02d.png", charID, i);
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(file);
			clearAnimation.addFrame(frame);
		}
		addAnimation(clearAnimation);
	}
	
	public void setOffset(CGPoint offset) {
		this.offset = offset;
	}
	
	/**
	 * Moves the sprite back to the position given to setOffset; if setOffset was never called, the
	 * sprite stays where it is.
	 */
	private void restorePosition() {
		if(offset != null) {
			setPosition(offset);
		}
	}
	
	public void changeNormalAnimation() {
		changeAnimation(ANIMATION_NORMAL);
	}
	
	public void changeClearAnimation() {
		changeAnimation(ANIMATION_REACTION);
		
		String key = null;
		// Picks the happy sound for the four known IDs; any other ID leaves key null when it
		// reaches playEffect.
		if (charID.equals(CHARACTER_1)) {
			key = DefinedSound.SOUND_EFFECT_CHARACTER_HAPPY_CHAR001;
		} else if (charID.equals(CHARACTER_2)) {
			key = DefinedSound.SOUND_EFFECT_CHARACTER_HAPPY_CHAR002;
		} else if (charID.equals(CHARACTER_3)) {
			key = DefinedSound.SOUND_EFFECT_CHARACTER_HAPPY_CHAR003;
		} else if (charID.equals(CHARACTER_4)) {
			key = DefinedSound.SOUND_EFFECT_CHARACTER_HAPPY_CHAR004;
		}
		GamePlayManager.getInstance().playEffect(key);
	}
	
	public void changeFailAnimation() {
		changeAnimation(ANIMATION_FAIL);
		
		String key = null;
		if (charID.equals(CHARACTER_1)) {
			key = DefinedSound.SOUND_EFFECT_CHARACTER_SAD_CHAR001;
		} else if (charID.equals(CHARACTER_2)) {
			key = DefinedSound.SOUND_EFFECT_CHARACTER_SAD_CHAR002;
		} else if (charID.equals(CHARACTER_3)) {
			key = DefinedSound.SOUND_EFFECT_CHARACTER_SAD_CHAR003;
		} else if (charID.equals(CHARACTER_4)) {
			key = DefinedSound.SOUND_EFFECT_CHARACTER_SAD_CHAR004;
		}
		GamePlayManager.getInstance().playEffect(key);
	}
	
	/**
	 * Builds the CCB file name from the character ID and the pose. For example, "char002" with
	 * ANIMATION_REACTION gives "play_char002_reaction.ccbi".
	 */
	private void changeAnimation(int animation) {
		if(getChildByTag(TAG_CCB) != null) {
			removeChildByTag(TAG_CCB, true);
		}
		
		String file = "play_" + charID;
		switch (animation) {
		case ANIMATION_NORMAL:
			file += "_normal.ccbi";
			break;
		case ANIMATION_REACTION:
			file += "_reaction.ccbi";
			break;
		case ANIMATION_FAIL:
			file += "_failed.ccbi";
			break;
		default:
			assert false;
			break;
		}
		
		CCNode ccb = CCBReader.nodeGraph(file);
		ccb.setPosition(0, -30);
		addChild(ccb, 100, TAG_CCB);
		// The reader stores the node's animation manager as its user data; the cast and the ".ani"
		// sequence name rely on every pose file providing both.
		CCBAnimationManager manager = (CCBAnimationManager)ccb.getUserData();
		manager.runAnimationsForSequenceNamed(".ani");
		
		restorePosition();
	}
	
	public void runActionGameComplete(Object callbackTarget, String callbackSelector) {
		this.actionCallbackTarget = callbackTarget;
		this.actionCallbackSelector = callbackSelector;
		
		if(getChildByTag(TAG_CCB) != null) {
			removeChildByTag(TAG_CCB, true);
		}
		
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_CHARACTER_GAMEOVER);
		
		CCAnimate action;
		CCAnimation animation = animationByName(APPEAR_ANIMATION);
		
		// Shows the first appear frame right away, so the texture is switched before the animation
		// starts and the sprite does not keep showing the pose it had.
		CCSpriteFrame frame = animation.frames().get(0);
		setTexture(frame.getTexture());
		setTextureRect(frame.getRect());
		
		// The false argument means the last frame stays shown when the animation ends;
		// appearAnimateCallback reads that displayed frame's size.
		action = CCAnimate.action(animation, false);
		CCCallFunc callback = null;
		// A stage with zero stars takes the game-over exit; any other star count takes the jump
		// and clear path. Both paths end by calling the stored callback.
		if (GamePlayManager.getInstance().getCurrStageInfo().getStar() == 0) {
			callback = CCCallFunc.action(this, "runActionGameOver");
		} else {
			callback = CCCallFunc.action(this, "appearAnimateCallback");
		}
		runAction(CCSequence.actions(action, callback));
	}
	
	public void appearAnimateCallback() {
		// Keeps the size of the last appear frame so the first clear frame can be scaled to match
		// it. For example, an old width of 200 and a new width of 100 give scaleX 2, which the
		// CCScaleTo then brings back to 1 over 0.3 s.
		CGSize oldContentSize = displayedFrame().getOriginalSize().copy();
		
		CCAnimation animation = animationByName(CLEAR_ANIMATION);
		
		CCSpriteFrame frame = animation.frames().get(0);
		setTexture(frame.getTexture());
		setTextureRect(frame.getRect());
		
		setScaleX(oldContentSize.getWidth() / frame.getOriginalSize().width);
		setScaleY(oldContentSize.getHeight() / frame.getOriginalSize().height);
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		// The sprite jumps once, 30 points high, to 120 points below the screen centre, while
		// spinning a full turn; the clear animation only starts after this spawn ends.
		CGPoint jumpPos = CGPoint.make(winSize.width / 2, winSize.height / 2 - 120);
		CCJumpTo jumpTo = CCJumpTo.action(0.3f, jumpPos, 30, 1);
		CCRotateBy rotate = CCRotateBy.action(0.3f, 360);
		CCScaleTo scaleTo = CCScaleTo.action(0.3f, 1.0f);
		CCSpawn spawn = CCSpawn.actions(jumpTo, rotate, scaleTo);
		
		CCAnimate action = CCAnimate.action(animation, false);
		CCCallFunc callback = CCCallFunc.action(actionCallbackTarget, this.actionCallbackSelector);
		runAction(CCSequence.actions(spawn, action, callback));
	}
	
	public void runActionGameOver() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		// The target y is the window height plus half the sprite's height, so the sprite ends just
		// above the top edge while it spins once.
		CGPoint movePos = CGPoint.make(winSize.width / 2, winSize.height + getContentSize().height / 2);
		CCMoveTo move = CCMoveTo.action(0.3f, movePos);
		CCRotateBy rotate = CCRotateBy.action(0.3f, 360);
		CCSpawn spawn = CCSpawn.actions(move, rotate);
		CCCallFunc callback = CCCallFunc.action(actionCallbackTarget, this.actionCallbackSelector);
		runAction(CCSequence.actions(spawn, callback));
	}
}
