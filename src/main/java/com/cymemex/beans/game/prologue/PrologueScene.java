/*
 * Plays the prologue animation from prologue.ccbi with its own music, then hands over to the game.
 * Entering the scene stops any current background music and builds the animation. When the
 * timeline ends, the animation manager's end block calls gameStart, which stops the prologue music
 * and calls GameScene's gameStart with 1.
 */
package com.cymemex.beans.game.prologue;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.game.GameScene;
import com.cymemex.template.CCBReader.CCBAnimationManager;
import com.cymemex.template.CCBReader.CCBAnimationManagerEndBlock;
import com.cymemex.template.CCBReader.CCBReader;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class PrologueScene extends CCScene {
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		GamePlayManager.getInstance().stopBackground();
		
		this.runMove();
	}
	
	public void runMove() {
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		CCNode ccb = CCBReader.nodeGraph("prologue.ccbi");
		ccb.setAnchorPoint(CGPoint.zero());
		ccb.setPosition(winSize.width / 2, winSize.height / 2);
		addChild(ccb);
		
		// The loaded node carries its animation manager as user data.
		CCBAnimationManager animationManager = (CCBAnimationManager) ccb.getUserData();
		// The end block is installed before the sequence starts, so completing the "Default
		// Timeline" sequence reliably calls gameStart.
		animationManager.endBlock = new CCBAnimationManagerEndBlock() {
			@Override
			public void run(CCNode node, String string) {
				PrologueScene.this.gameStart();
			}
		};
		
		animationManager.runAnimationsForSequenceNamed("Default Timeline");
		GamePlayManager.getInstance().playBackground(DefinedSound.SOUND_PROLOGUE);
	}
	
	public void gameStart() {
		
		GamePlayManager.getInstance().stopBackground();
		GameScene.getInstance().gameStart(1);
	}

}
