/*
 * Assembles the shop screen as a fixed stack of nodes: the background and tab, the scrolling
 * character layer, a back button, the item-count node and the shared Facebook user label. Children
 * added without a z-order share z 0 and are drawn in the order they are added. The constructor's
 * call order therefore decides what overlaps what. The back button returns to stage select with a
 * short fade.
 */
package com.cymemex.beans.shop;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.facebook.FacebookUserLabel;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.stageSelect.StageSelectScene;
import com.cymemex.cocos2d.nodes.FGButton;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/*****************************************
 * ショップ画面
******************************************/
public class ShopScene extends CCScene {
	
	//TAG
	public static final int TAG_TOP_NODE = 11;
	
	/**
	 * The background uses z 0, and the back button uses its tag 10 as its z, which keeps it above
	 * the layers at z 0.
	 */
	private final int TAG_SPRITE_BACKGROUND	= 0;
	private final int TAG_BUTTON_BACK 		= 10;
	
	public ShopScene() {
		initBackground();
		initCharacterLayer();
		initButton();
		initTopNode();
		initFacebook();
	}
	
	/*****************************************
	 * 背景
	******************************************/
	private void initBackground() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		// 背景
		CCSprite sp = new CCSprite("shop/shop_bg.png");
		sp.setAnchorPoint(0.5f, 0.5f);
		sp.setPosition(winSize.width/2, winSize.height/2);
		addChild(sp, 0, TAG_SPRITE_BACKGROUND);
		
		CCSprite tab = new CCSprite("shop/shop_tab_charac_on.png");
		tab.setAnchorPoint(0.0f, 1.0f);
		tab.setPosition(58,390);
		addChild(tab);
	}
	
	/*****************************************
	 * キャラクター選択
	******************************************/
	private void initCharacterLayer() {
		ShopCharacterLayer l = new ShopCharacterLayer();
		addChild(l);
	}
	
	/*****************************************
	 * ボタン
	******************************************/
	private void initButton() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		// その他ボタン
		final int tag[]= new int[]{
			TAG_BUTTON_BACK
		};
		
		// ボタン画像
		final String btnFileName[]= new String[]{
			"com/com_btn_back_nor.png"
		};
		
		// ボタンの座標
		final CGPoint btnPoint[]= new CGPoint[]{
			CGPoint.ccp(10, 402)
		};
		
		// tag, btnFileName and btnPoint are parallel arrays read together, so a new button needs
		// an entry in each and a case in onClickButton.
		for(int i = 0; i < btnPoint.length; i++) {
			int t = tag[i];
			CGPoint p = btnPoint[i];
			String normalImg = btnFileName[i];
			String pressImg = normalImg.replace("nor", "press");
			FGButtonImageFile btn = new FGButtonImageFile(normalImg, pressImg, this, "onClickButton");
			btn.setTag(t);
			btn.setAnchorPoint(0.0f, 1.0f);
			// Points are measured from the top edge: with a top-left anchor, y 402 puts the
			// button's top edge 402 below the top of the window.
			btn.setPosition(p.x, winSize.height-p.y);
			addChild(btn, t);
		}
	}
	
	private void initTopNode() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		ShopTopNode sn = new ShopTopNode();
		sn.setAnchorPoint(0.0f, 1.0f);
		sn.setPosition(453, winSize.height-10);
		// ShopItemDialog looks this node up by TAG_TOP_NODE to refresh the item count after a
		// purchase.
		sn.setTag(TAG_TOP_NODE);
		addChild(sn);
	}
	
	public void initFacebook() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		// The label is taken from a shared instance rather than built new for each scene.
		FacebookUserLabel facebookUserLabel = FacebookUserLabel.getInstace();
		facebookUserLabel.setAnchorPoint(0, 0);
		facebookUserLabel.setPosition(winSize.width/2-152, 0);
		addChild(facebookUserLabel);
	}

	/*****************************************
	 * ボタンコールバック
	******************************************/
	public void onClickButton(Object sender) {
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
		
		FGButton button = (FGButton)sender;
		
		int tag = button.getTag();
		
		switch(tag) {
			case TAG_BUTTON_BACK:
				// A new StageSelectScene replaces this one through a 0.2 second fade via black.
				CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.2f, new StageSelectScene(), ccColor3B.ccBLACK));
				break;
		}	
	}
}
