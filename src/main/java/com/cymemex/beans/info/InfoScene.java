/*
 * Information screen with a background and title, a company panel, a character sprite and a back
 * button that returns to the main menu. The company panel and the credit panel are both buttons
 * wired to change. Each tap swaps one panel for the other and slides the character 20 points, so
 * the screen alternates between the two states. The tags let change tell which panel was tapped
 * and find the character again.
 */
package com.cymemex.beans.info;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.mainMenu.MainMenuScene;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;

import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class InfoScene extends CCScene {

	private final int TAG_SPRITE_INFO = 0;
	private final int TAG_SPRITE_CREDIT = 1;
	private final int TAG_SPRITE_CHARACTER = 2;
	
	public InfoScene() {
		
		initBackground();
		initCompany();
		initCharacter();
		initButton();
	}
	
	private void initBackground() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		CCSprite background = new CCSprite("main/main_bg.png");
		background.setAnchorPoint(0.5f, 0.5f);
		background.setPosition(winSize.width / 2, winSize.height / 2);
		this.addChild(background);
		
		CCSprite labelSprite = new CCSprite("main/main_title_info.png");
		labelSprite.setAnchorPoint(0.5f, 1.0f);
		labelSprite.setPosition(winSize.width / 2, winSize.height);
		this.addChild(labelSprite);
	}

	
	private void initCompany() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		// The same image serves as normal and pressed state, so the panel shows no press feedback.
		FGButtonImageFile button = new FGButtonImageFile("main/main_info_cymemex.png", "main/main_info_cymemex.png", this, "change");
		button.setAnchorPoint(0.5f, 1.0f);
		button.setPosition(winSize.width / 2, winSize.height - 172);
		button.setTag(TAG_SPRITE_INFO);
		this.addChild(button);
		
		CCLabel urlLabel = CCLabel.makeLabel("www.game-studio.example", "DroidSans", 28);
		urlLabel.setAnchorPoint(0.5f, 1.0f);
		// Placed in the button's own coordinates: centered horizontally with its top edge 60 above
		// the button's bottom.
		urlLabel.setPosition(button.getContentSize().width / 2, 60);
		button.addChild(urlLabel);
	}
	
	private void initCredit() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		FGButtonImageFile button = new FGButtonImageFile("main/main_staff.png", "main/main_staff.png", this, "change");
		button.setAnchorPoint(0.5f, 0.5f);
		button.setPosition(winSize.width / 2, winSize.height / 2 - 42);
		button.setTag(TAG_SPRITE_CREDIT);
		this.addChild(button);
	}

	private void initCharacter() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		CCSprite characterSprite = new CCSprite("main/main_info_character.png");
		characterSprite.setAnchorPoint(0.0f, 1.0f);
		// Its upper-left corner sits at x 558, 248 below the window top; change shifts it from
		// here.
		characterSprite.setPosition(558, winSize.height - 248);
		characterSprite.setTag(TAG_SPRITE_CHARACTER);
		this.addChild(characterSprite);
	}

	
	private void initButton() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		FGButtonImageFile backButton = new FGButtonImageFile("com/com_btn_back_nor.png", "com/com_btn_back_press.png", this, "onClickBackButton");
        backButton.setAnchorPoint(0, 1.0f);
        backButton.setPosition(10, winSize.height - 402);
        addChild(backButton);
	}
	
	public void onClickBackButton(Object sender) {
		
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
		// Replaces the scene directly, with no transition.
		CCDirector.sharedDirector().replaceScene(new MainMenuScene());
	}
	
	// Toggles between the company panel and the credit panel, sliding the character sideways
	public void change(Object sender) {
		CCNode node = (CCNode) sender;
		CCSprite characterSprite = (CCSprite) this.getChildByTag(TAG_SPRITE_CHARACTER);
		
		CCFadeOut fadeOut = CCFadeOut.action(0.3f);
		float x;
		
		// Company panel (tag 0) builds the credit panel and moves the character right by 20; a
		// credit tap builds the company panel and moves it left by 20, returning it to the start.
		if (node.getTag() == TAG_SPRITE_INFO) {
			
			node.runAction(fadeOut);
			initCredit();
			x = 20;
			
		} else {
			
			node.runAction(fadeOut);
			initCompany();
			x = -20;
		}
		
		// The new panel has the other tag, so removing by the sender's tag takes out only the
		// tapped panel.
		this.removeChildByTag(node.getTag(), true);
		characterSprite.runAction(CCMoveBy.action(0.3f, CGPoint.ccp(x, 0)));
	}
}
