/*
 * Draws one stage tile on the stage-select page: a box covered by an invisible full-size button,
 * the stage number as digit sprites, and three star slots. The digits and stars are not children
 * of the cell; they go into the scene-wide sprite sheet from StageSelectScene.getBatchNode() at
 * world coordinates. The cell must therefore be positioned in its parent before onEnter runs.
 * initBackground must run first because the number and star layout read the content size it sets.
 * Tapping the tile plays a click, logs the stage, and starts it.
 */
package com.cymemex.beans.stageSelect;

import com.flurry.android.FlurryAgent;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.game.GameScene;
import com.cymemex.beans.game.prologue.PrologueScene;
import com.cymemex.cocos2d.nodes.FGButton;
import com.cymemex.cocos2d.nodes.FGButtonClear;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class StageSelectCell extends CCNode {
	
	private int stage;

	public StageSelectCell(int stage) {
		this.stage = stage;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		
		initBackground();
		initStageNumber();
		initStar();
	}
	
	private void initBackground() {
		
		String file = "level/stageCell/level_box.png";
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(file);
		
		CCSprite bg = new CCSprite(frame);
		bg.setAnchorPoint(CGPoint.zero());
		bg.setPosition(CGPoint.zero());
		addChild(bg);
		
		// A clear button the size of the background takes all taps and calls onClickStart, which
		// is named by string.
		FGButtonClear btn = new FGButtonClear(bg.getContentSize(), this, "onClickStart");
		btn.setAnchorPoint(bg.getAnchorPoint());
		btn.setPosition(bg.getPosition());
		this.addChild(btn);
		
		setContentSize(bg.getContentSize());
	}
	
	private void initStageNumber() {
		
		String strStage = new StringBuilder().append(stage).toString();
		int strLength = strStage.length();
		
		CGSize size = getContentSize();
		CGPoint offset = CGPoint.ccp(size.width / 2, size.height - 8);
		// The point is converted to world space because the digit sprites are added to the shared
		// sheet, not to this cell.
		offset = convertToWorldSpace(offset);
		
		// shift left so the digits stay centered
		offset.x -= (strLength - 1) * 18;
		
		// For stage 12, the length is 2, so the start moves 18 points left of center; each digit
		// then advances by its own width.
		for (int i = 0; i < strLength; ++i) {
			
			// Each character becomes its digit, so stage 12 loads level_num_1 and then
			// level_num_2.
			int n = Integer.parseInt(Character.toString(strStage.charAt(i)));
			String file = "level/stageCell/level_num_" + n + ".png";
			
			CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(file);
			CCSprite sp = new CCSprite(StageSelectScene.getBatchNode(), frame.getRect());
			sp.setAnchorPoint(0.5f, 1);
			sp.setPosition(offset.x, offset.y);
			StageSelectScene.getBatchNode().addChild(sp);
			
			offset.x += sp.getContentSize().width;
		}
	}
	
	private void initStar() {
		
		// Three disabled stars are always drawn, and a lit star is overlaid for each slot below
		// this value. A value of 2 lights the first two slots; zero or -1 lights none.
		int star = GamePlayManager.getInstance().getStar(stage);
		
		CGPoint offset = CGPoint.ccp(10, getContentSize().height - 60);
		offset = convertToWorldSpace(offset);
		
		for (int i = 0; i < 3; ++i) {
			
			String file = "level/stageCell/level_ico_star_disable.png";
			CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(file);
			CCSprite starOff = new CCSprite(StageSelectScene.getBatchNode(), frame.getRect());
			starOff.setAnchorPoint(0, 1);
			starOff.setPosition(offset.x, offset.y);
			StageSelectScene.getBatchNode().addChild(starOff);
			
			if(i < star){
				
				String fileOn = "level/stageCell/level_ico_star.png";
				CCSpriteFrame frameOn = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(fileOn);
				CCSprite starOn = new CCSprite(StageSelectScene.getBatchNode(), frameOn.getRect());
				starOn.setAnchorPoint(0, 1);
				starOn.setPosition(offset.x, offset.y);
				StageSelectScene.getBatchNode().addChild(starOn);
			}
			
			// Each step is the star width minus 17, so neighbouring stars overlap.
			offset.x += starOff.getContentSize().width + -17;
		}
	}
	
	public void onClickStart(Object sender){
		
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
		
		FGButton button = (FGButton)sender;
		// The button is disabled so repeated taps cannot start the stage twice.
		button.setEnabled(false);
		
		FlurryAgent.logEvent("stage : " + stage);
		
		// Stage 1 first replaces the scene with the prologue; every other stage is started
		// directly through the GameScene singleton.
		if(stage == 1) {
			
			CCDirector.sharedDirector().replaceScene(new PrologueScene());		
		} else {
			
			GameScene scene = GameScene.getInstance();
			scene.gameStart(stage);
		}
	}
}
