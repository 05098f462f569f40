/*
 * Shows three stars and a shrinking timer bar, and takes away a star each time the bar runs out
 * within a stage's clear time. tick, given a time delta, shrinks the bar. One second before time
 * is up it starts a chain of actions: the shake effect, then runActionPopStar, then actionEnd,
 * which hides a star, resets the elapsed time and moves the bar. The isRunningAction flag keeps
 * that chain from starting twice. After two losses the timer stops, so getStarCount reports 3, 2
 * or 1.
 */
package com.cymemex.beans.game;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class GameStarTimer extends CCNode {
	// -----------------------------------------------------------------
	// 상수
	// -----------------------------------------------------------------
	private static final int REPEATE_TIMES = 2;

	private static final int DEFAULT_STAR_COUNT = 3;

	private static final String STAR_FILE_NAME = "play/play_star.png";

	private static final int TAG_SPRITE_STAR_ONE = 10;
	private static final int TAG_SPRITE_STAR_TWO = 11;
	private static final int TAG_SPRITE_STAR_THREE = 12;
	private static final int TAG_SPRITE_STAR_EFFECT = 13;

	private static final int TAG_SPRITE_BAR_CENTER = 0;
	private static final int TAG_SPRITE_BAR_LEFT = 1;

	// -----------------------------------------------------------------
	// 멤버 변수
	// -----------------------------------------------------------------
	private CCAnimation popAnimation;
	private CCAnimation bottomAnimation;
	/**
	 * Seconds counted since the stage began or since the last star was lost; actionEnd resets it.
	 */
	private float elapsed;
	/**
	 * Seconds allowed per star, taken from the stage's clear time, or 5 when none is set.
	 */
	private float duration;

	private int lostStarCount;

	private boolean isRunningAction;

	// -----------------------------------------------------------------
	// 멤버 함수 - constructor
	// -----------------------------------------------------------------
	public GameStarTimer() {
		CGSize winSize = CCDirector.sharedDirector().winSize();

		// 프레임 설정
		setAnchorPoint(0.0f, 1.0f);
		setContentSize(240.0f, 46.0f);
		// Anchored at its top-left, which puts the 240-wide box 10 units from the right edge and
		// 20 below the top.
		setPosition(winSize.width - getContentSize().width - 10.0f, winSize.height - 20.0f);
		
		String clearTime = GamePlayManager.getInstance().getCurrStageInfo().getClearTime();
		duration = 5;
		if (clearTime != null) {
			// parseInt needs a whole number of seconds and throws NumberFormatException on text
			// such as "7.5".
			duration = Integer.parseInt(clearTime);
		}
		
		// Order matters: initTimer places the bar using the third star that initStar built.
		initStar();
		initTimer();
		initAnimation();
	}
	
	private void initStar() {
		int[] tags = {
			TAG_SPRITE_STAR_ONE,
			TAG_SPRITE_STAR_TWO,
			TAG_SPRITE_STAR_THREE,
		};

		CGPoint p = CGPoint.ccp(0.0f, this.getContentSize().height);
		for (int i = 0; i < tags.length; i++) {
			CCSprite sp = new CCSprite(STAR_FILE_NAME);
			sp.setTag(tags[i]);
			sp.setAnchorPoint(0.0f, 1.0f);
			sp.setPosition(p);
			addChild(sp, tags[i]);
			// Each next star starts half a width further right, so neighbouring stars overlap by
			// half.
			p.x += sp.getContentSize().width / 2;
		}
	}

	private void initTimer() {
		CCSprite sp = (CCSprite) getChildByTag(TAG_SPRITE_STAR_THREE);
		CGPoint p = sp.getPosition();
		CGSize s = sp.getContentSize();

		String name = "play/play_star_bar.png";
		String file = getFileName(name, "center");
		CCSprite center = new CCSprite(file);
		center.setTag(TAG_SPRITE_BAR_CENTER);
		center.setAnchorPoint(0.0f, 0.5f);
		// The bar starts at the middle of the third star; its left anchor makes setScaleX shrink
		// it toward that start.
		center.setPosition(p.x + s.width / 2, getContentSize().height / 2);
		this.addChild(center, TAG_SPRITE_BAR_CENTER);

		p = center.getPosition();
		s = center.getContentSize();

		file = getFileName(name, "left");
		CCSprite left = new CCSprite(file);
		left.setTag(TAG_SPRITE_BAR_LEFT);
		left.setAnchorPoint(0.0f, 0.5f);
		// The end cap sits at the bar's right end; getFileName turns the name into
		// play/play_star_bar_left.png.
		left.setPosition(p.x + s.width, getContentSize().height / 2);
		this.addChild(left, TAG_SPRITE_BAR_LEFT);
	}

	private void initAnimation() {
		// star - pop
		popAnimation = CCAnimation.animation("", 0.1f);
		for (int i = 1; i <= 3; i++) {
			// Frames effect01 to effect03 resolve to play/play_star_effect01.png and so on; at 0.1
			// seconds each, the pop lasts 0.3 seconds.
			String file = String.format("effect%02d", i);
			popAnimation.addFrame(getFileName(STAR_FILE_NAME, file));
		}
		// star - bottom
		bottomAnimation = CCAnimation.animation("", 0.1f);
		for (int i = 4; i <= 5; i++) {
			String file = String.format("effect%02d", i);
			bottomAnimation.addFrame(getFileName(STAR_FILE_NAME, file));
		}
	}
	
	public void tick(float dt) {
		if (GamePlayLayer.getInstance().isGameComplete()) {
			return;
		}

		elapsed += dt;

		// Fraction of time used, capped at 1: with duration 5 and elapsed 2.5 the bar is at half
		// width.
		float delta = Math.min(1.0f, elapsed / duration);

		// Starts the loss one second early: with duration 5 it begins past 4 seconds, and the
		// 0.9-second chain (0.3 pop, 0.4 shake, 0.2 bottom) ends about when the bar empties.
		if (elapsed > duration - 1) {
			// 별 2개 씩 까지는 타이머도 돌고 별도 돌자
			runActionShakeStar();
		}

		runActionTimer(delta);
	}

	private void runActionTimer(float delta) {
		// After two losses the bar stops updating.
		if (lostStarCount == REPEATE_TIMES) {
			return;
		}

		// 시간차로 없어진다.
		CCSprite center = (CCSprite) getChildByTag(TAG_SPRITE_BAR_CENTER);
		// Scales from the left anchor: with delta 0.25 the bar keeps 0.75 of its width, and the
		// cap moves to that new end.
		center.setScaleX(1.0f - delta);

		// 위치 재설정
		CGPoint p = center.getPosition();
		CGSize s = center.getContentSize();
		float scaleX = center.getScaleX();
		CCSprite left = (CCSprite) getChildByTag(TAG_SPRITE_BAR_LEFT);
		left.setPosition(p.x + s.width * scaleX, p.y);
	}
	
	private void runActionShakeStar() {
		// tick calls this on every tick past the threshold; the flag blocks repeats until
		// actionEnd clears it, so each loss runs the chain once.
		if (isRunningAction == true || lostStarCount == REPEATE_TIMES) {
			return;
		}
		isRunningAction = true;
		// bar end
		CCSprite left = (CCSprite) this.getChildByTag(TAG_SPRITE_BAR_LEFT);
		left.setVisible(false);
		// star
		CCSprite star = (CCSprite) getChildByTag(TAG_SPRITE_STAR_THREE - lostStarCount);
		star.setVisible(false);
		// effect
		CGPoint p = star.getPosition();
		CGSize s = star.getContentSize();
		CCSprite sp = new CCSprite(popAnimation.frames().get(0));
		sp.setAnchorPoint(0.5f, 0.5f);
		sp.setPosition(p.x + s.width / 2, p.y - s.height / 2);
		// The effect sprite is centered on the hidden star and becomes the sender passed on to
		// runActionPopStar and then actionEnd.
		addChild(sp, TAG_SPRITE_STAR_EFFECT, TAG_SPRITE_STAR_EFFECT);

		final CCAnimate animate = CCAnimate.action(popAnimation, false);
		final CCMoveBy move1 = CCMoveBy.action(0.1f, CGPoint.ccp(5, 0));
		final CCMoveBy move2 = CCMoveBy.action(0.1f, CGPoint.ccp(-5, 0));
		final CCMoveBy move3 = CCMoveBy.action(0.1f, CGPoint.ccp(5, 0));
		final CCMoveBy move4 = CCMoveBy.action(0.1f, CGPoint.ccp(-5, 0));
		final CCCallFuncN runActionPopStar = CCCallFuncN.action(this, "runActionPopStar");
		// Pop animation, then four 5-unit moves that shake the sprite right and left back to its
		// start, then runActionPopStar called by name.
		final CCSequence seq = CCSequence.actions(animate, move1, move2, move3, move4, runActionPopStar);
		sp.runAction(seq);
	}

	/**
	 * Moves the bar start to the middle of the second star. actionEnd calls this before lostStarCount++,
	 * so the cap is shown again only after the first loss.
	 */
	private void timerReposition() {
		// right - timer
		CCSprite sp = (CCSprite) getChildByTag(TAG_SPRITE_STAR_TWO);
		CGPoint p = sp.getPosition();
		CGSize s = sp.getContentSize();
		CCSprite timer = (CCSprite) getChildByTag(TAG_SPRITE_BAR_CENTER);
		timer.setPosition(p.x + s.width / 2, timer.getPosition().y);
		// right - bar end
		p = timer.getPosition();
		s = timer.getContentSize();
		CCSprite left = (CCSprite) getChildByTag(TAG_SPRITE_BAR_LEFT);
		left.setPosition(p.x + s.width * timer.getScaleX(), p.y);

		if (lostStarCount < 1) {
			left.setVisible(true);
		}
	}

	public void runActionPopStar(Object sender) {
		CCSprite sp = (CCSprite) sender;
		// effect
		final String file = "play/play_star_bottom.png";
		CCSprite light = new CCSprite(file);
		light.setAnchorPoint(0.5f, 0.5f);
		// The light starts at the effect's center and shrinks to nothing over 0.3 seconds before
		// removing itself, apart from the effect's own chain.
		light.setPosition(sp.getPosition());
		addChild(light);

		final CCAnimate animate2 = CCAnimate.action(bottomAnimation);
		final CCScaleTo scale = CCScaleTo.action(0.3f, 0.0f);
		final CCCallFuncN actionEnd = CCCallFuncN.action(this, "actionEnd");
		final CCCallFunc remove = CCCallFunc.action(light, "removeSelf");
		// The effect sprite plays the two bottom frames (0.2 seconds), then actionEnd receives it
		// as sender.
		sp.runAction(CCSequence.actions(animate2, actionEnd));
		light.runAction(CCSequence.actions(scale, remove));
	}

	public void actionEnd(Object sender) {
		// effect remove
		CCNode n = (CCNode) sender;
		n.removeSelf();
		// timer - reposition
		timerReposition();
		// variable clear
		elapsed = 0.0f;
		lostStarCount++;
		isRunningAction = false;
	}

	private String getFileName(String file, String newStr) {
		return file.replace(".png", "_" + newStr + ".png");
	}
	
	/**
	 * Ranges from 3 down to 1, because losses stop at REPEATE_TIMES.
	 */
	public int getStarCount() {
		return DEFAULT_STAR_COUNT - lostStarCount;
	}
}
