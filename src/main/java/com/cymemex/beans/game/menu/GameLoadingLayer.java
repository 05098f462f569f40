/*
 * Covers the screen with two door halves that slide apart to reveal play or slide together to hide
 * it. The constructor sizes the node to the window, puts a clear full-window button underneath,
 * and meets both halves at the vertical midpoint, so the doors start closed. runOpenAction pushes
 * each half outward by half the window height and, once the bottom half finishes, calls
 * openActionCallback to start play and hide the layer. runCloseAction resets the halves to their
 * open positions, slides them back to the middle and then calls the target and selector the caller
 * passed.
 */
package com.cymemex.beans.game.menu;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayLayer;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.cocos2d.nodes.FGButtonClear;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class GameLoadingLayer extends CCNode {
	
	private static final int TAG_BUTTON_BACKGROUND = 0;	
	private static final int TAG_SPRITE_LOADING = 10;
	
	private CCSprite top;
	private CCSprite bottom;
	
	public GameLoadingLayer() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		setContentSize(winSize);
		setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		setRelativeAnchorPoint(false);
		
		// Added before the doors, so it draws beneath them while covering the whole window.
		FGButtonClear button = new FGButtonClear(winSize);
		button.setTag(TAG_BUTTON_BACKGROUND);
		button.setAnchorPoint(CGPoint.zero());
		button.setPosition(CGPoint.zero());
		addChild(button);
		
		initTop();
		initBottom();
	}
	
	private void initTop() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		top = new CCSprite("play_loading/loading_door_top.png");
		// Anchored at its lower-left corner at half height, so the top half's bottom edge sits on
		// the midpoint.
		top.setAnchorPoint(0.0f, 0.0f);
		top.setPosition(0, winSize.height / 2);
		addChild(top);
	}
	
	private void initBottom() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		bottom = new CCSprite("play_loading/loading_door_bottom.png");
		// Anchored at its upper-left corner at half height, so the bottom half's top edge meets
		// the top half at the midpoint.
		bottom.setAnchorPoint(0.0f, 1.0f);
		bottom.setPosition(0, winSize.height / 2);
		addChild(bottom);
	}
	
	private void buttonBringToFront() {
		FGButtonClear button = (FGButtonClear) getChildByTag(TAG_BUTTON_BACKGROUND);
		// Moves the clear button's touch layer to the front of the touch dispatcher before each
		// animation.
		button.getTouchLayer().bringToFrontAtTouchDispatcher();
	}
	
	public void runOpenAction() {
		
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_LOADING_OPEN);
		buttonBringToFront();
		setVisible(true);
		
		CCNode node = this.getChildByTag(TAG_SPRITE_LOADING);
		if (node != null) {
			node.removeSelf();
		}
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		float duration = 0.5f;

		CCMoveBy openMoveTop = CCMoveBy.action(duration, CGPoint.ccp(0, winSize.height / 2));
		CCMoveBy openMoveBottom = CCMoveBy.action(duration, CGPoint.ccp(0, - winSize.height / 2));
		CCDelayTime delayTime = CCDelayTime.action(0.05f);
		CCCallFunc callFunc = CCCallFunc.action(this,"openActionCallback");
		
		top.runAction(openMoveTop);
		// Both halves share the same duration, so chaining the callback on the bottom half alone
		// fires it 0.05 s after both stop; with a 480-high window the top ends at 480 and the
		// bottom's top edge at 0, both off screen.
		bottom.runAction(CCSequence.actions(openMoveBottom,delayTime,callFunc));
	}
	
	public void openActionCallback() {
		GamePlayLayer.getInstance().start();
		setVisible(false);
	}
	
	public void runCloseAction(Object target, String selector) {
		
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_LOADING_CLOSE);
		buttonBringToFront();
		setVisible(true);
		
		CCNode node = this.getChildByTag(TAG_SPRITE_LOADING);
		if (node != null) {
			node.removeSelf();
		}
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		// Puts the halves where an open animation leaves them, so closing starts from the open
		// state even if no open ran; with height 480 the top moves 480→240 and the bottom 0→240.
		top.setPosition(0, winSize.height);
		bottom.setPosition(0, 0);
		
		float duration = 0.5f;
		
		CCMoveBy closeMoveTop = CCMoveBy.action(duration, CGPoint.ccp(0, - winSize.height / 2));
		CCMoveBy closeMoveBottom = CCMoveBy.action(duration, CGPoint.ccp(0, winSize.height / 2));
		CCDelayTime delayTime = CCDelayTime.action(0.05f);
		// Unlike opening, nothing here hides the layer; closeActionCallback is the method that
		// does that.
		CCCallFunc callFunc = CCCallFunc.action(target, selector);
		
		top.runAction(closeMoveTop);
		bottom.runAction(CCSequence.actions(closeMoveBottom, delayTime, callFunc));
		
		GamePlayManager.getInstance().playEffect("snd0004");
	}
	
	public void closeActionCallback() {
		setVisible(false);
	}
	
}
