/*
 * Plays the epilogue animation built from a CCB file with its own background music. When the
 * timeline finishes, it stops the music and replaces the scene with the stage select scene.
 * onEnter first stops whatever music was playing, and the animation manager's end block triggers
 * the exit.
 */
package com.cymemex.beans.game.epilogue;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.stageSelect.StageSelectScene;
import com.cymemex.template.CCBReader.CCBAnimationManager;
import com.cymemex.template.CCBReader.CCBAnimationManagerEndBlock;
import com.cymemex.template.CCBReader.CCBReader;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * エピローグシーン
 * @FileName EpilogueScene.java
 */
public class EpilogueScene extends CCScene {
	@Override
	public void onEnter() {
		super.onEnter();
		
		GamePlayManager.getInstance().stopBackground();
		runMove();		
	}
	
	private void runMove() {
		CCNode ccb = CCBReader.nodeGraph("epilogue_ani.ccbi");
		CGSize winSize = CCDirector.sharedDirector().winSize();
		ccb.setAnchorPoint(CGPoint.zero());
		ccb.setScale(0.625f);
		ccb.setPosition(winSize.width / 2, winSize.height / 2);
		addChild(ccb);
		// The CCB reader leaves the animation manager as the root node's user data. The end block
		// is assigned before the timeline starts so that the finish is caught.
		CCBAnimationManager animMgr = (CCBAnimationManager)ccb.getUserData(); 
		animMgr.endBlock = new CCBAnimationManagerEndBlock() {
			@Override
			public void run(CCNode rootNode, String runningName) {
				endAction();
			}
		};
		animMgr.runAnimationsForSequenceNamed("Default Timeline");
		GamePlayManager.getInstance().playBackground(DefinedSound.SOUND_EPILOGUE);
	}
	
	private void endAction() {
		GamePlayManager.getInstance().stopBackground();
		CCDirector.sharedDirector().replaceScene(new StageSelectScene());
	}
}
