/*
 * Alert dialog built step by step: the constructor adds the dimmed overlay and a centered
 * background, then the caller adds a message and any of the two buttons, and calls show(). Each
 * initButton call stores its own target and selector. A press invokes that selector through
 * MethodInvoker only when both are set, then removes the dialog either way. Unlike BaseDialogLayer
 * it plays no sound, passes no data and leaves other dialogs on the scene.
 */
package com.cymemex.beans.common;

import com.cymemex.beans.config.GameConfig;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;
import com.cymemex.template.utils.MethodInvoker;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

public class BeansAlertDialog extends MenuLayer
{
	protected static final int TAG_BACKGROUND = 0;
	
	private Object okTarget;
	private String okSelector;
	private Object cancelTarget;
	private String cancelSelector;
	
	public BeansAlertDialog()
	{
		super(128);
		
		CGSize winSize = CCDirector.sharedDirector().winSize();


		CCSprite bg = new CCSprite("pop/pop_message_bg.png");
		bg.setAnchorPoint(0.5f, 0.5f);
		bg.setPosition(winSize.width/2, winSize.height/2);
		addChild(bg, TAG_BACKGROUND, TAG_BACKGROUND);
	}
	
	public void show()
	{
		CCDirector.sharedDirector().getRunningScene().addChild(this, Integer.MAX_VALUE);
	}
	
	public void initMessage(String msg)
	{
		CCNode bg = getChildByTag(TAG_BACKGROUND);
		CGSize size = bg.getContentSize();
		
		// No size box is given, so the label is sized to its text and centered in the background.
		CCLabel lbl = CCLabel.makeLabel(msg, GameConfig.FONT, 30);
		lbl.setAnchorPoint(0.5f, 0.5f);
		lbl.setPosition(size.width/2, size.height/2);
		bg.addChild(lbl);
	}
	
	public void initButtonCancel(Object target, String selector)
	{
		cancelTarget = target;
		cancelSelector = selector;
		
		CCNode bg = getChildByTag(TAG_BACKGROUND);
		CGSize size = bg.getContentSize();
		
		String normalFile = "pop/pop_btn_cancel_nor.png";
		String selectedFile = normalFile.replace("nor", "press");
		FGButtonImageFile button = new FGButtonImageFile(normalFile, selectedFile,this, "onClickButtonCancel");
		// Anchor (1,0) at width/2-10 puts the cancel button's right edge 10 left of center; OK
		// mirrors it 10 to the right, so the two sit side by side with a 20-unit gap, cancel on
		// the left.
		button.setAnchorPoint(1, 0);
		button.setPosition(size.width/2-10, 20);
		bg.addChild(button);
	}
	
	public void initButtonOk(Object target, String selector)
	{
		okTarget = target;
		okSelector = selector;
		
		CCNode bg = getChildByTag(TAG_BACKGROUND);
		CGSize size = bg.getContentSize();
		
		String normalFile = "pop/pop_btn_ok_nor.png";
		String selectedFile = normalFile.replace("nor", "press");
		FGButtonImageFile button = new FGButtonImageFile(normalFile, selectedFile, this, "onClickButtonOk");
		button.setAnchorPoint(0, 0);
		button.setPosition(size.width/2+10, 20);
		bg.addChild(button);
	}
	
	public void onClickButtonCancel(Object sender)
	{
		if (cancelTarget != null && cancelSelector != null)
		{
			new MethodInvoker(cancelTarget, cancelSelector).execute();
		}
		
		// Runs after the callback, so the dialog is still attached while the callback runs.
		removeSelf();
	}
	
	public void onClickButtonOk(Object sender)
	{
		if (okTarget != null && okSelector != null)
		{
			new MethodInvoker(okTarget, okSelector).execute();
		}
		
		removeSelf();
	}
	
}
