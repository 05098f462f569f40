/*
 * Shows a centered logo that fades in, holds, then clears the scene and hands control to a method
 * the caller names. The constructor only builds the sprite at opacity 0. run() starts a 0.7 s fade
 * and a 3 s hold, and then finish() is called back by name and invokes the stored selector on the
 * stored target.
 */
package com.cymemex.beans.logo;

import com.cymemex.template.utils.MethodInvoker;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class LogoScene extends CCScene {
	/**
	 * ロゴ表示終了後、<code>target</code>の<code>selector</code>を
	 * リフレクションを使って呼び出す
	 */
	private Object target;
	private String selector;
	private final String LOGO1 = "cymemex_800x480.png";
	private CCSprite logo;
	
	public LogoScene(Object target, String selector) {
		this.target = target;
		this.selector = selector;

		CGSize winSize = CCDirector.sharedDirector().winSize();

		logo = new CCSprite(LOGO1);
		logo.setAnchorPoint(0.5f, 0.5f);
		logo.setPosition(CGPoint.ccp(winSize.width / 2, winSize.height / 2));
		logo.setOpacity(0);
		this.addChild(logo);
	}
	
	public void run() {
		// The callback finds "finish" by name at run time, so renaming finish() silently ends the
		// hand-off.
		logo.runAction(getFadeInAction("finish"));
	}
	
	private CCAction getFadeInAction(String selector) {
		CCFadeIn fadeIn = CCFadeIn.action(0.7f);
		CCDelayTime delay = CCDelayTime.action(3.0f);
		CCCallFunc callback = CCCallFunc.action(this, selector);
		return CCSequence.actions(fadeIn, delay, callback);
	}
	
	public void finish() {
		this.unscheduleAllSelectors();
		// The scene is emptied before the callback, so the target runs with this scene already
		// stripped of its logo.
		this.removeAllChildren(true);
		new MethodInvoker(target, selector).execute();
	}

}
