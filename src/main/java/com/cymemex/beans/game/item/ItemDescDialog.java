/*
 * A message dialog explaining the balloon item, made of a centered background with a title, a
 * description, an image and an OK button. Pressing OK writes the isfirstgameOver preference as
 * false, invokes the optional callback by name, then removes the dialog.
 */
package com.cymemex.beans.game.item;

import android.app.Activity;
import android.content.res.Resources;

import com.cymemex.alienjaya.R;
import com.cymemex.beans.common.MenuLayer;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;
import com.cymemex.template.utils.MethodInvoker;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * 初回ダイアログクラス
 * @FileName ItemDescDialog.java
 */
public class ItemDescDialog extends MenuLayer {
	private final int TAG_SPRITE_BG = 0;
	private Object target;
	/**
	 * Callback run when OK is pressed. It is skipped if either the target or the selector is null.
	 */
	private String selector;
	
	/**
	 * コンストラクタ
	 * @param target メソッドを実行する対象
	 * @param selector 実行するメソッド
	 */
	public ItemDescDialog(Object target, String selector) {
		this.target = target;
		this.selector = selector;
		
		// 背景
		initBackground();
		initMessage();
		initButton();
	}
	
	/**
	 * 背景を初期化します
	 */
	private void initBackground() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		CCSprite bg = new CCSprite("pop/pop_message_bg.png");
		bg.setAnchorPoint(0.5f, 0.5f);
		bg.setPosition(winSize.width / 2, winSize.height / 2);
		bg.setTag(TAG_SPRITE_BG);
		addChild(bg);
	}
	
	/**
	 * メッセージを初期化します
	 */
	private void initMessage() {
		Activity a = CCDirector.sharedDirector().getActivity();
		Resources res = a.getResources();
		CCNode bg = getChildByTag(TAG_SPRITE_BG);
		CGSize s = bg.getContentSize();
		String title = res.getString(R.string.item_goo_title);
		String desc = res.getString(R.string.item_goo_desc);
		
		CCLabel titleLable = CCLabel.makeLabel(title, "font/Cookies.ttf", 33);
		titleLable.setAnchorPoint(0.5f, 0);
		titleLable.setColor(ccColor3B.ccBLACK);
		// Anchored at its bottom, the title sits two thirds of the way up the background. For a
		// 300-high background that is y 200.
		titleLable.setPosition(s.width / 2, s.height - s.height / 3);
		bg.addChild(titleLable);
		
		CCLabel descLabel = CCLabel.makeLabel(desc, CGSize.make(417, 50), CCLabel.TextAlignment.LEFT_CENTER, "font/Cookies.ttf", 25);
		descLabel.setColor(ccColor3B.ccBLACK);
		descLabel.setAnchorPoint(0.5f, 0);
		// Shifting the center right by an eighth of the width leaves room for the image at the
		// left edge. For a 560-wide background the label centers at x 350.
		descLabel.setPosition(s.width / 2 + s.width / 8, s.height / 2 - s.height / 16);
		bg.addChild(descLabel);
		
		CCSprite image = new CCSprite("pop/help_goo_balloon.png");
		image.setAnchorPoint(0.0f, 0.5f);
		// The image's left edge sits 16 units in from the background's left side, vertically
		// centered.
		image.setPosition(16, s.height / 2);
		bg.addChild(image);
	}
	
	/**
	 * ボタンを初期化します
	 */
	private void initButton() {
		CCNode bg = getChildByTag(TAG_SPRITE_BG);
		CGSize s = bg.getContentSize();
		
		FGButtonImageFile btn = new FGButtonImageFile("pop/pop_btn_ok_l_nor.png", "pop/pop_btn_ok_l_press.png", this, "btnCallback");
		btn.setAnchorPoint(0.5f, 0);
		// Anchored at its bottom, the OK button is centered horizontally 14 units above the
		// background's lower edge.
		btn.setPosition(s.width / 2, 14);
		bg.addChild(btn);
	}
	
	public void btnCallback(Object sender) {
		Activity a = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper.getInstance(a).putBoolean("isfirstgameOver", false);
		if (target != null && selector != null) {
			new MethodInvoker(target, selector).execute();
		}
		// The dialog removes itself after the callback, whether or not a callback was set.
		destroy();
	}
	
	
	/**
	 * 終了する
	 */
	private void destroy() {
		removeSelf();
	}
}
