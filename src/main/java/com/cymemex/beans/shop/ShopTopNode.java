/*
 * Builds the shop's top bar: a background, a picture of the currently selected character, an item
 * icon with an "X<count>" label, and a buy button. All children are created in onEnter rather than
 * in the constructor, so they exist only once the node has entered a scene. changeCurrentItem and
 * changeCurrentCharacter look up the label and the character sprite by tag and refresh them in
 * place, so they work only after onEnter. Pressing buy plays a click sound and opens the item
 * dialog.
 */
package com.cymemex.beans.shop;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

public class ShopTopNode extends CCNode {

	/**
	 * Box size in points. With anchor (0,1), the constructor pins the node's top-left corner at x
	 * 453, 20 points below the top edge of the window.
	 */
	private float WIDTH = 338;
	private float HEIGHT = 100;
	
	/**
	 * These tags are how the refresh methods find the character sprite and the count label again,
	 * so the two values must stay distinct.
	 */
	private final int TAG_SPRITE_CHARACTER = 0;
	private final int TAG_LABEL_ITEM = 1;
	
	public ShopTopNode() {
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		setAnchorPoint(0, 1);
		setPosition(453, winSize.height - 20);
		setContentSize(WIDTH, HEIGHT);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		
		initBackground();
		initCharacter();
		initItem();
	}
	
	private void initBackground() {
		
		CCSprite bg = new CCSprite("shop/shop_top_bg.png");
		bg.setAnchorPoint(0, 0);
		bg.setPosition(0, 0);
		addChild(bg);
	}
	
	private void initCharacter() {
		
		// The selected character ID picks the image; for example, ID 2 loads
		// shop/shop_top_character_2.png.
		String file = "shop/shop_top_character_" + GamePlayManager.getInstance().getSelectCharacterID() + ".png";
		
		CCSprite character = new CCSprite(file);
		character.setAnchorPoint(0, 0);
		character.setPosition(0, 0);
		character.setTag(TAG_SPRITE_CHARACTER);
		addChild(character);
	}
	
	private void initItem() {
		
		CCSprite itemImg = new CCSprite("shop/shop_top_item.png");
		itemImg.setAnchorPoint(0, 0);
		itemImg.setPosition(156, 0);
		addChild(itemImg);
		
		String itemCount = "X" + ShopData.getInstance().getItemCount();
		
		CCLabel label = CCLabel.makeLabel(itemCount, CGSize.make(90, 30), CCLabel.TextAlignment.LEFT, "font/Cookies.ttf", 28);
		label.setAnchorPoint(0, 0.5f);
		label.setPosition(235, 65);
		label.setTag(TAG_LABEL_ITEM);
		addChild(label);
		
		String norFile = "shop/shop_top_btn_buy_nor.png";
		// The pressed image name is made by swapping "nor" for "press", giving
		// shop/shop_top_btn_buy_press.png; replace changes every "nor" in the path.
		String pressFile = norFile.replace("nor", "press");
		// The callback is passed as a method name in a string, so it must match btnCallback
		// exactly.
		FGButtonImageFile btn = new FGButtonImageFile(norFile, pressFile, this, "btnCallback");
		btn.setAnchorPoint(0, 1);
		btn.setPosition(228, 50);
		addChild(btn);
	}
	
	public void btnCallback(Object sender) {
		
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
		
		ShopItemDialog.getInstance().create();
	}
	
	public void changeCurrentItem() {
		
		String itemCount = "X" + ShopData.getInstance().getItemCount();
		
		// The label is found through TAG_LABEL_ITEM; before onEnter has run there is no such
		// child.
		CCLabel label = (CCLabel)getChildByTag(TAG_LABEL_ITEM);
		label.setString(itemCount);
	}
	
	public void changeCurrentCharacter() {
		
		String file = "shop/shop_top_character_" + GamePlayManager.getInstance().getSelectCharacterID() + ".png";
		
		((CCSprite)getChildByTag(TAG_SPRITE_CHARACTER)).setTexture(file, true);
	}
}
