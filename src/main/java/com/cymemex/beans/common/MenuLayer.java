/*
 * Full-screen node whose only built-in child is a clear button filling the window, colored black
 * with the given alpha (0 to 255, default 0x99 = 153), which dims whatever lies beneath.
 */
package com.cymemex.beans.common;

import com.cymemex.cocos2d.nodes.FGButtonClear;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

public class MenuLayer extends CCNode


{
	private static final int DEFAULT_BACKGROUND_OPACITY = 0x99;
	
	public MenuLayer(int opacity)
	{
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		setContentSize(winSize);
		setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		setRelativeAnchorPoint(false);
		
		init(opacity);
	}
	
	public MenuLayer()
	{
		this(DEFAULT_BACKGROUND_OPACITY);
	}
	
    private void init(int opacity)
    {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
    	FGButtonClear clearButton = new FGButtonClear(winSize, ccColor4B.ccc4(0x00, 0x00, 0x00, opacity));
    	clearButton.setAnchorPoint(CGPoint.zero());
    	clearButton.setPosition(CGPoint.zero());
    	addChild(clearButton);
    }

	/**
	 * Each call adds one more overlay at the default opacity, on top of the one the constructor
	 * added.
	 */
	protected void init()
	{
		init(DEFAULT_BACKGROUND_OPACITY);
	}
    
}
