/*
 * A balloon button placed above a beaker, carrying a shrinking timer bar and a pop animation. The
 * constructor copies the beaker's tag and position. onEnter adds the timer sprites and builds the
 * pop animation, so the timer and pop methods need the button to have entered the scene first.
 * Those methods take a target and a method name, which are called back when the bar empties or the
 * pop ends.
 */
package com.cymemex.beans.game.item;

import com.cymemex.beans.object.beaker.Beaker;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * 風船クラス
 * @FileName ItemBallonButton.java
 */
public class ItemBallonButton extends FGButtonImageFile {
	public static final String FILE = "play/ballon.png";
	public static final int TAG_SPRITE_TIMER_BODY = 0;
	public static final int TAG_SPRITE_TIMER_BAR = 1;
	
	/**
	 * Six frames at 0.07 s each, about 0.42 s in all. It is built in onEnter and is null before
	 * that.
	 */
	private CCAnimate popAnimate;
	
	/**
	 * コンストラクタ
	 * @param beaker Beakerクラスのインスタンス
	 * @param target メソッドを実行する対象
	 * @param selector 実行するメソッド
	 */
	public ItemBallonButton(Beaker beaker, Object target, String selector) {
		super(FILE, FILE, target,selector);	
		CGPoint p = beaker.getPosition();
		CGSize s = beaker.getContentSize();
		// The beaker's tag is reused so the owner can find the beaker again from the button. The
		// timer sprites are found at this tag plus their offsets.
		int tag = beaker.getTag();
		setAnchorPoint(0.5f, 0.5f);
		setPosition(p.x, p.y + s.height);
		setTag(tag);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		initTimer();
		initPopAnimate();
	}
	
	private void initPopAnimate() {
		CCAnimation animation = CCAnimation.animation("", 0.07f);
		for (int i = 1; i <= 6; i++) {
			String file = String.format("play/effect_ballon_%02d.png", i);
			animation.addFrame(file);
		}
		popAnimate = CCAnimate.action(animation);
	}
	
	/**
	 * タイマーを初期化します
	 */
	private void initTimer() {
		CGSize s = getContentSize();
		
		CCSprite body = new CCSprite("play/timer_body.png");
		body.setTag(getTag() + TAG_SPRITE_TIMER_BODY);
		body.setAnchorPoint(0.5f, 0.5f);
		body.setPosition(s.width / 2, s.height + 10);
		addChild(body);
		
		CCSprite bar = new CCSprite("play/timer_bar.png");
		bar.setTag(getTag() + TAG_SPRITE_TIMER_BAR);
		bar.setAnchorPoint(0.0f, 0.5f);
		// With a left anchor, shifting left by half the bar width centers the bar on the body, so
		// scaling x shrinks it toward its left end.
		bar.setPosition(body.getPosition().x - bar.getContentSize().width / 2, body.getPosition().y);
		addChild(bar);
	}
	
	/**
	 * ボタンを消す時間のタイマーを動かします
	 * 
	 * @param target 実行対象
	 * @param selector　実行するメソッド名
	 */
	public void runActionTimer(Object target, String selector) {
		CCSprite sp = (CCSprite)getChildByTag(getTag() + TAG_SPRITE_TIMER_BAR);
		// Stopping and resetting the scale first restarts a running countdown from full instead of
		// stacking a second one.
		sp.stopAllActions();
		sp.setScale(1.0f);		
		// Shrinks x from 1 to 0 over 2 seconds while keeping y. The callback fires once the bar is
		// empty, unless the actions are stopped first, as onClick does.
		CCScaleTo scale = CCScaleTo.action(2.0f, 0.0f, 1.0f);		
		CCCallFunc actionEnd = CCCallFunc.action(target, selector);
		sp.runAction(CCSequence.actions(scale, actionEnd));
	}
	
	/**
	 * ボタンを消す時間のタイマーを停止します
	 */
	public void pauseTimer() {
		CCSprite sp = (CCSprite)getChildByTag(getTag() + TAG_SPRITE_TIMER_BAR);
		sp.pauseSchedulerAndActions();
	}
	
	/**
	 * ボタンを消す時間のタイマーを再開します
	 */
	public void resumeTimer() {
		CCSprite sp = (CCSprite)getChildByTag(getTag() + TAG_SPRITE_TIMER_BAR);
		sp.resumeSchedulerAndActions();
	}
	
	/**
	 * クリック時の処理
	 */
	public void onClick() {
		// Disabling blocks further clicks during the pop, and stopping the bar's actions keeps its
		// timeout callback from firing.
		setEnabled(false);	
		CCNode body = getChildByTag(getTag() + TAG_SPRITE_TIMER_BODY);
		CCNode bar = getChildByTag(getTag() + TAG_SPRITE_TIMER_BAR);
		body.setVisible(false);
		bar.setVisible(false);
		bar.stopAllActions();
	}
	
	/**
	 * 風船のポップアニメーションを実行します
	 * 
	 * @param target 実行対象
	 * @param selector　実行するメソッド名
	 */
	public void runActionPop(Object target, String selector) {
		// CCCallFuncN passes this button to the callback as its argument.
		CCCallFuncN actionEnd = CCCallFuncN.action(target, selector);
		runAction(CCSequence.actions(popAnimate, actionEnd));
	}
}
