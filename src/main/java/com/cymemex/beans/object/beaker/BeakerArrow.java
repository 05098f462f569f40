/*
 * Makes a tinted arrow sprite that bobs up and down; the background texture takes the color, and
 * the arrow image is added over it as a child at its origin.
 */
package com.cymemex.beans.object.beaker;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class BeakerArrow extends CCSprite {

	public BeakerArrow(ccColor3B color) {
		initImage();
		updateColor(color);
	}
	
	private void initImage() {
		String file = "play/arrow_bg.png";
		setTexture(file, true);
		
		file = file.replace("_bg.png", ".png");
		CCSprite sp = new CCSprite(file);
		sp.setAnchorPoint(CGPoint.zero());
		sp.setPosition(CGPoint.zero());
		addChild(sp);
	}
	private void updateColor(ccColor3B color) {
		// A null color falls back to a fixed default tint.
		if (color == null) color = new ccColor3B(0xa3, 0x5b, 0x80);
		setColor(color);
	}
	
	public void runArrowAction() {
		// Moves 10 down over 0.6 s and then back up by the reverse, forever; each cycle ends where
		// it began, so the arrow keeps its set position.
		CCMoveBy moveDown = CCMoveBy.action(0.6f, CGPoint.ccp(0, -10));
		CCMoveBy moveUp = moveDown.reverse();
		CCSequence moveSeq = CCSequence.actions(moveDown, moveUp);
		runAction(CCRepeatForever.action(moveSeq));
	}
	
}
