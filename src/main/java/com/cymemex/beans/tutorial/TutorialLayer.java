/*
 * Plays a looping tutorial animation built from object definitions. The steps are sorted by
 * tutorialStep, and step-0 entries are shown as static sprites. Each nonzero step is shown in turn
 * as a sprite running its action sequence, with a caption label beside it. When a sprite finishes,
 * its callback removes it and starts the next step. After the last step the cycle restarts until
 * it has run TOTAL_REPEAT_COUNT times. run must be called after all definitions have been added,
 * because it resets the currStep and repeatCount counters that runAction and actionCallback share.
 */
package com.cymemex.beans.tutorial;

import android.app.Activity;
import android.content.res.Resources;

import com.cymemex.beans.debug.Debugger;
import com.cymemex.beans.define.Define;
import com.cymemex.beans.svg.ObjectCreateDef;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * { action_type: 이미지에 어떤 액션을 줄 것인가.
 *     { 0: fade in/out, 1: rotate, 2: move + fade out }
 * }
 * { action_count: 액션 반복 횟수 }
 * { action_duration: 액션 단위 시간 }
 * { action_rotate_to: 회전 각도 }
 * { text: 이미지 설명 텍스트. 리소스 인덱스로 표시 }
 * { text_x, text_y: 텍스트 좌표 }
 * { text_size: 텍스트 사이즈 }
 */
public class TutorialLayer extends CCNode {

	/**
	 * Number of full passes over the animated steps before the tutorial ends.
	 */
	private static final int TOTAL_REPEAT_COUNT = 2;
	
	private ArrayList<ObjectCreateDef> defList;

	private int currStep;
	private int repeatCount;
	
	public TutorialLayer() {

		CGSize winSize = CCDirector.sharedDirector().winSize();

		setContentSize(winSize);

		setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		setRelativeAnchorPoint(false);
		
		defList = new ArrayList<ObjectCreateDef>();

	}

	/**
	 * 애니메이션을 정의한다.
	 * @param def
	 */
	public void addTutorialDef(ObjectCreateDef def) {
		defList.add(def);
	}

	/**
	 * 애니메이션을 시작한다.
	 */
	public void run() {

		removeAllChildren(true);

		// ordering
		for(int i = 0; i < defList.size() - 1; i++) {
			for(int j = 1; j < defList.size() - i; j++) {
				int prevStep = defList.get(j - 1).tutorialStep;
				int step = defList.get(j).tutorialStep;
				if(prevStep > step) {
					ObjectCreateDef temp = defList.get(j - 1);
					defList.set(j - 1, defList.get(j));
					defList.set(j, temp);
				}
			}
		}
		
		// create animation node
		for(ObjectCreateDef def : defList) {

			// Only step-0 entries get sprites that stay on screen for the whole tutorial.
			if(def.tutorialStep == 0) {

				CCSprite spr = createSprite(def);
				addChild(spr);
				
			}

		}

		currStep = 0;
		repeatCount = 0;
		
		// action
		runAction();
		
	}
	
	/**
	 * 실행한다.
	 */
	public void runAction() {

		// The post-increment leaves currStep pointing at the next definition. Step-0 entries sort
		// ahead of any positive step, so each pass skips past them recursively.
		ObjectCreateDef def = defList.get(currStep++);

		if(def.tutorialStep == 0) {
			runAction();
		} else {

			CCSprite sprite = createSprite(def);
			CCLabel label = createLabel(def);
			
			addChild(sprite);
			addChild(label);

			CCSequence seq = getSeqAction(def);

			CCDelayTime delay = CCDelayTime.action(0.3f);
			CCCallFuncN callback = CCCallFuncN.action(this, "actionCallback");
			// The sprite runs all of its actions, waits 0.3 s, and then calls actionCallback,
			// which removes it and moves on.
			sprite.runAction(CCSequence.actions(seq, delay, callback, delay.copy()));

			// The label lasts as long as the sprite's action sequence. With actionCount 3 and
			// actionDuration 0.5, it is removed after 1.5 s.
			float labelDuration = def.actionCount * def.actionDuration;
			CCDelayTime delayLabel = CCDelayTime.action(labelDuration);
			CCCallFunc callbackLabel = CCCallFunc.action(label, "removeSelf");
			label.runAction(CCSequence.actions(delayLabel, callbackLabel));
			
		}

	}

	/**
	 * 애니메이션이 완료되었다.
	 * @param sender
	 */
	public void actionCallback(Object sender) {

		// The sender is the step's sprite, which ran the sequence holding this callback.
		CCNode n = (CCNode) sender;
		n.removeSelf();
		
		if(!isLastStep()) {
			runAction();
		} else {
			// A pass is counted only after its last step finishes. With TOTAL_REPEAT_COUNT 2, the
			// steps play twice and then endTutorial runs.
			repeatCount++;
			
			if(isTutorialDone()) {
				endTutorial();
			} else {
				currStep = 0;
				runAction();
			}
		}

	}
	
	private void endTutorial() {
		Debugger.logInfo("tutorial animation done.");
	}

	@Override
	public void onExit() {

		removeAllChildren(true);
		
		super.onExit();
	}

	/**
	 * tutorial def 를 기반으로 sprite 를 생성한다.
	 * @return
	 */
	private CCSprite createSprite(ObjectCreateDef def) {

		CCSprite spr = new CCSprite(def.file);
		CGSize s = spr.getContentSize();
		spr.setAnchorPoint(0.5f, 0.5f);
		spr.setPosition(def.x + (s.width / 2), def.y + (s.height / 2));
		// The tag records the tutorialStep the sprite came from.
		spr.setTag(def.tutorialStep);
		
		return spr;
		
	}

	private CCLabel createLabel(ObjectCreateDef def) {

		CCLabel label;
		
		// With no text, a blank label is still created so that runAction can always add and remove
		// one.
		if(def.text == null || def.text.equals("")) {
			label = CCLabel.makeLabel(" ", "font/Cookies.ttf", 10f);
		} else {
			Activity a = CCDirector.sharedDirector().getActivity();
			Resources res = a.getResources();
			// def.text names a string resource of the app, not the text to display.
			String msg = res.getString(res.getIdentifier(def.text, "string", a.getPackageName()));
			label = CCLabel.makeLabel(msg, "font/Cookies.ttf", def.textSize);
			CGSize s = label.getContentSize();
			label.setAnchorPoint(0.5f, 0.5f);
			// textX and textY give the label's bottom-left corner, and the label is centred from
			// there the same way as the sprites.
			label.setPosition(def.textX + (s.width / 2), def.textY + (s.height / 2));
			
			label.setColor(ccColor3B.ccWHITE);
		}
		
		return label;
		
	}
	
	/**
	 * tutorial def 를 기반으로 애니메이션 액션을 생성한다.
	 * @return
	 */
	private CCFiniteTimeAction getAction(int index, ObjectCreateDef def) {
		
		CCIntervalAction action;
		
		switch(def.actionType) {
		case Define.TUTORIAL_ACTION_FADE_TO: // fade in/out
			// Even indices fade in and odd indices fade out. An actionCount of 4 gives 255, 0,
			// 255, 0.
			action = CCFadeTo.action(def.actionDuration, index % 2 == 0 ? 255 : 0);
			break;
		case Define.TUTORIAL_ACTION_ROTATE_TO: // rotate
			// Even indices turn to rotateTo and odd indices turn back to 0.
			action = CCRotateTo.action(def.actionDuration, index % 2 == 0 ? def.rotateTo : 0);
			break;
		case Define.TUTORIAL_ACTION_MOVE_BY: // point 까지 이동했다가 다시 원점으로 이동
			CCMoveBy moveBy = CCMoveBy.action(def.actionDuration, CGPoint.ccp(def.moveByX, def.moveByY));
			CCFadeTo fadeTo = CCFadeTo.action(def.actionDuration, 0);
			CCSpawn spawn = CCSpawn.actions(moveBy, fadeTo);
			
			// Each repeat moves and fades out at the same time, then jumps back in zero time.
			// Opacity is restored to 255 except on the final repeat. With actionCount 3, index 2
			// gives 3 == 3, so the sprite ends invisible.
			int opacity = def.actionCount == index + 1 ? 0 : 255;
			CCMoveBy moveBy2 = CCMoveBy.action(0, CGPoint.ccp(-def.moveByX, -def.moveByY));
			CCFadeTo fadeTo2 = CCFadeTo.action(0, opacity);
			CCSpawn spawn2 = CCSpawn.actions(moveBy2, fadeTo2);
			
			action = CCSequence.actions(spawn, spawn2);
			break;
		default:
			action = null;
			break;
		}

		return action;
		
	}

	/**
	 * tutorial def 를 기반으로 애니메이션 시퀀스 액션을 생성한다.
	 * @return
	 */
	private CCSequence getSeqAction(ObjectCreateDef def) {

		ArrayList<CCFiniteTimeAction> actionList = new ArrayList<CCFiniteTimeAction>();
		// Each of the actionCount actions lasts actionDuration, which is the total the label timer
		// relies on.
		for(int i = 0; i < def.actionCount; i++) {
			actionList.add(getAction(i, def));
		}

		return CCSequence.actions(actionList);
		
	}

	/**
	 * 마지막 단계인지 확인한다.
	 * @return
	 */
	private boolean isLastStep() {
		// True once currStep has moved past the last definition.
		return currStep >= defList.size();
	}
	
	private boolean isTutorialDone() {
		// Equality is enough, because repeatCount only grows by one after each completed pass.
		return isLastStep() && repeatCount == TOTAL_REPEAT_COUNT;
	}

	@Override
	public void pauseSchedulerAndActions() {
		super.pauseSchedulerAndActions();
		recursivePauseNode(this);
	}
	
	private void recursivePauseNode(CCNode parent) {

		// Depth-first, so every descendant is paused, not just the direct children.
		if(parent.getChildren() != null) {
			for(CCNode n : parent.getChildren()) {
				recursivePauseNode(n);
				n.pauseSchedulerAndActions();
			}
		}
		
	}

	@Override
	public void resumeSchedulerAndActions() {
		super.resumeSchedulerAndActions();
		recursiveResumeNode(this);
	}
	
	private void recursiveResumeNode(CCNode parent) {

		// Mirrors the pause walk, so every node paused there is resumed.
		if(parent.getChildren() != null) {
			for(CCNode n : parent.getChildren()) {
				recursiveResumeNode(n);
				n.resumeSchedulerAndActions();
			}
		}
		
	}

}
