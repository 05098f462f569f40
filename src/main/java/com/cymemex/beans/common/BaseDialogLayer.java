/*
 * Shows a modal message dialog over the running scene, with a background, a message label and
 * either one centered OK button or an OK/Cancel pair. setTarget, setSelector and setMessage only
 * store values, so they must be called before show(), which builds the whole layout once from
 * those fields. A button press plays the click sound, tears the dialog down and then calls the
 * matching selector by name on the target through MethodInvoker, adding data when it is set.
 * show() also removes any other BaseDialogLayer on the scene, so only the newest one stays
 * visible.
 */
package com.cymemex.beans.common;

import com.cymemex.beans.config.GameConfig;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;
import com.cymemex.template.utils.MethodInvoker;

import java.util.List;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class BaseDialogLayer extends MenuLayer {
	protected static final int TAG_BACKGROUND = 0;

	private final int BTN_ONE = 2;
	private final int BTN_LEFT = 3;
	private final int BTN_RIGHT = 4;

	private Object target;
	private String leftOkSelector;
	private String rightCancelSelector;
	private String centerOkSelector;
	private String message;
	protected Object data = null;

	BaseDialogLayer() {
		// Passes alpha 128 of 255 to MenuLayer, so the full-screen black overlay behind the dialog
		// is about half transparent, not the default 0x99.
		super(128);
	}

	/**
	 * 
	 * @param target
	 *            コールバック時にモジュールを利用対象
	 */
	public void setTarget(Object target) {
		this.target = target;
	}

	/**
	 * コールバックの設定
	 * 
	 * @param leftOkSelector
	 *            左のOKボタンのセレクタ
	 * @param rightCancelSelector
	 *            右のキャンセルボタンのセレクタ
	 * @param centerOkSelector
	 *            中央のOKボタンのセレクタ
	 */
	public void setSelector(String leftOkSelector, String rightCancelSelector, String centerOkSelector) {
		this.leftOkSelector = leftOkSelector;
		this.rightCancelSelector = rightCancelSelector;
		this.centerOkSelector = centerOkSelector;
	}

	public void show() {
		// The top z-order draws the dialog above every other scene child; it must be attached
		// before removeAddedDialog, which skips this instance.
		CCDirector.sharedDirector().getRunningScene().addChild(this, Integer.MAX_VALUE);
		initDialog();
		removeAddedDialog();
	}

	// ダイアログ構成
	private void initDialog() {
		// 背景設定
		initBackground();
		// メッセージ設定
		initMessage();
		// ボタンを一つにするか二つにするかの判定
		boolean isCenterOkEnabled = true;

		// Example: with target set, left "onOk", right "onCancel" and center null, this gives
		// false and two buttons are built.
		if (target != null && centerOkSelector != null) {
			isCenterOkEnabled = true;
		} else {
			isCenterOkEnabled = false;
		}

		// The && parts bind first, so this reads: no target, or no selector at all. Either case
		// forces the single OK button, which then only closes the dialog unless a center selector
		// exists.
		if (target == null || leftOkSelector == null && rightCancelSelector == null && centerOkSelector == null) {
			isCenterOkEnabled = true;
		}

		if (isCenterOkEnabled) {
			initOneButton();
		} else {
			initTwoButton();
		}
	}
	

	// 背景表示
	private void initBackground() {
		CGSize winSize = CCDirector.sharedDirector().winSize();

		CCSprite bg = new CCSprite("pop/pop_message_bg.png");
		bg.setAnchorPoint(0.5f, 0.5f);
		bg.setPosition(winSize.width / 2, winSize.height / 2);
		// Z-order and tag are both TAG_BACKGROUND; the tag is how initMessage and the button
		// builders find this sprite, so it must be added first.
		addChild(bg, TAG_BACKGROUND, TAG_BACKGROUND);
	}

	// メッセージ表示
	private void initMessage() {
		CCNode bg = getChildByTag(TAG_BACKGROUND);
		CGSize size = bg.getContentSize();

		// The text wraps inside a fixed 455x150 box and is placed 120 below the top of the
		// background, in the background's own coordinates.
		CCLabel lbl = CCLabel.makeLabel(message, CGSize.make(455, 150),
				CCLabel.TextAlignment.CENTER, GameConfig.FONT, 30);

		lbl.setAnchorPoint(0.5f, 0.5f);
		lbl.setPosition(size.width / 2, size.height - 120);
		lbl.setColor(ccColor3B.ccc3(16, 33, 52));
		bg.addChild(lbl);
	}

	// 一つのボタンを設定
	private void initOneButton() {
		CCNode bg = getChildByTag(TAG_BACKGROUND);
		CGSize size = bg.getContentSize();
		String normalFile = "pop/pop_btn_ok_nor.png";
		// "pop/pop_btn_ok_nor.png" becomes "pop/pop_btn_ok_press.png"; replace changes every
		// "nor", and each path here has just one.
		String selectedFile = normalFile.replace("nor", "press");

		FGButtonImageFile button = new FGButtonImageFile(normalFile,selectedFile, this, "btnCallback");
		button.setAnchorPoint(0.5f, 0);
		button.setPosition(size.width / 2, 20);
		button.setTag(BTN_ONE);
		bg.addChild(button);
	}

	private void initTwoButton() {
		CCNode bg = getChildByTag(TAG_BACKGROUND);
		// With anchor (0,0) these are the left edges of the buttons, fixed at x=70 and x=270
		// whatever the background size. Index 0 pairs the OK image with BTN_LEFT and index 1 pairs
		// cancel with BTN_RIGHT.
		CGPoint[] btnPos = { CGPoint.ccp(70, 20), CGPoint.ccp(270, 20) };
		int[] btnIds = { BTN_LEFT, BTN_RIGHT };
		String[] btnFiles = { "pop/pop_btn_ok_nor.png", "pop/pop_btn_cancel_nor.png" };

		for (int i = 0; i < btnIds.length; i++) {
			String normalFile = btnFiles[i];
			String selectedFile = normalFile.replace("nor", "press");

			FGButtonImageFile button = new FGButtonImageFile(normalFile, selectedFile,this, "btnCallback");
			button.setAnchorPoint(0, 0);
			button.setPosition(btnPos[i]);
			button.setTag(btnIds[i]);
			bg.addChild(button);
		}
	}

	// ボタンのコールバック
	public void btnCallback(Object sender) {
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);

		FGButtonImageFile click = (FGButtonImageFile) sender;
		// The dialog is removed before the selector runs; the button's tag is still read
		// afterwards from the sender object.
		destroy();

		switch (click.getTag()) {

		case BTN_LEFT:
			if (leftOkSelector != null) {
				if (data != null) {
					// data goes only to the OK selectors, left and center; cancel is always called
					// without it.
					new MethodInvoker(target, leftOkSelector, 0L, data).execute();
				} else {
					new MethodInvoker(target, leftOkSelector).execute();
				}
			}
			break;
		case BTN_RIGHT:
			if (rightCancelSelector != null) {
				new MethodInvoker(target, rightCancelSelector).execute();
			}
			break;
		case BTN_ONE:
			if (centerOkSelector != null) {
				if (data != null) {
					new MethodInvoker(target, centerOkSelector, 0L, data).execute();
				} else {
					new MethodInvoker(target, centerOkSelector).execute();
				}
			}
			break;

		}
	}

	private void removeAddedDialog() {
		List<CCNode> children = CCDirector.sharedDirector().getRunningScene().getChildren();
		for (int i = 0; i < children.size(); i++) {
			CCNode n = children.get(i);
			if (n instanceof BaseDialogLayer && n != this) {
				n.removeSelf();
			}
		}
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	/**
	 * Removes all children with cleanup, then detaches this layer from its parent.
	 */
	public void destroy() {

		removeAllChildren(true);
		removeFromParentAndCleanup(true);
	}
}
