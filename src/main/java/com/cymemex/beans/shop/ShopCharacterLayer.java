/*
 * Shop panel of 760 by 286 that shows one ShopChracterCell per character entry in a horizontal
 * scroll layer, with prev and next buttons. The constructor only sizes and places the node. The
 * scroll layer and buttons are built in onEnter, after the node is in a scene, because the scroll
 * layer is given the node's bounding box in world coordinates. onClickButton moves the scroll
 * layer one cell, and enableButton and disableButton change only the buttons' look and whether
 * they react.
 */
package com.cymemex.beans.shop;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.cocos2d.nodes.FGButton;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;

import java.util.ArrayList;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class ShopCharacterLayer extends CCNode {
	
	private final int WIDTH = 760;
	private final int HEIGHT = 286;

	private ShopScrollLayer scrollLayer;
	
	public static final int TAG_BUTTON_PREV = 10;
	public static final int TAG_BUTTON_NEXT = 11;

	public ShopCharacterLayer() {
		super();
		CGSize size = CCDirector.sharedDirector().winSize();
		setAnchorPoint(0.5f, 1.f);
		// The anchor is at the top center, so the panel hangs 143 units below the top edge and
		// sits 19 units left of center.
		setPosition(size.width/2 - 19, size.height - 143);
		setContentSize(WIDTH, HEIGHT);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		initScroll();
		initButton();
	}
	
	private void initScroll() {
		ArrayList<ShopData.ShopDataCharacter> infoList = ShopData.getInstance().getCharInfoList();
		CGSize contentSize = CGSize.zero();
		CGRect r = getBoundingBoxInWorld();
		scrollLayer = new ShopScrollLayer(r, ShopScrollLayer.SCROLL_DIRECTION_HORIZONTAL, false);
		scrollLayer.setBounces(true);

		for (int i = 0; i < infoList.size(); ++i) {
			ShopData.ShopDataCharacter data = infoList.get(i);
			ShopChracterCell cell;
			// Entries with id char003 get the ShopChracterCellDog subclass; every other entry gets
			// the plain cell.
			if(data.id.equalsIgnoreCase("char003")) {
				cell = new ShopChracterCellDog(data);
			} else {				
				cell = new ShopChracterCell(data);
			}
			cell.setAnchorPoint(CGPoint.zero());
			// Cells sit side by side: with cell width w, cell i starts at x = w * i. The scroll
			// content is as wide as all cells together and as high as the last cell.
			float x = cell.getContentSize().width * i;
			float y = 0;
			cell.setPosition(x, y);
			cell.setTag(i);
			scrollLayer.addChild(cell);
			contentSize.width += cell.getContentSize().width;
			contentSize.height = cell.getContentSize().height;
		}
		addChild(scrollLayer);
		scrollLayer.setContentSize(contentSize);
	}
	
	private void initButton() {
		int[] buttonTypes = {
				TAG_BUTTON_PREV, TAG_BUTTON_NEXT
		};
		CGPoint[] buttonPositions = {
				CGPoint.ccp( 10 ,  100),
				CGPoint.ccp( 698, 100)
		};
		
		String[] buttonFileNames = {
				"shop/shop_btn_prev_nor.png", "shop/shop_btn_next_nor.png"
		};
		
		CGSize size = getContentSize();
		for(int i = 0; i < buttonTypes.length; i++) {
			int tag = buttonTypes[i];
			CGPoint position = buttonPositions[i];
			String sFileNormal = buttonFileNames[i];
			String sFileSelect = sFileNormal.replace("nor", "press");
			FGButtonImageFile button = new FGButtonImageFile(sFileNormal, sFileSelect, this, "onClickButton");
			button.setTag(tag);
			button.setAnchorPoint(0f, 1f);
			// Positions are measured down from the top: y 100 on the 286-high panel puts the
			// button's top-left corner at 186. The tag also serves as the z order.
			button.setPosition(position.x, size.height - position.y);
			addChild(button, tag);
		}
		// The prev button starts disabled and dimmed.
		disableButton(TAG_BUTTON_PREV);
	}

	public void onClickButton( Object sender) {
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
		FGButton button = (FGButton)sender;
		int tag = button.getTag();
		switch(tag) {
		case TAG_BUTTON_PREV:
			scrollLayer.moveToPrevCell();
			break;
		case TAG_BUTTON_NEXT:
			scrollLayer.moveToNextCell();
			break;
		}
	}

	public void enableButton() {
		FGButton prev = (FGButton) getChildByTag(TAG_BUTTON_PREV);
		FGButton next = (FGButton) getChildByTag(TAG_BUTTON_NEXT);
		prev.setEnabled(true);
		next.setEnabled(true);
		
		prev.setOpacity(255);
		next.setOpacity(255);
	}
	
	public void disableButton(int buttonType) {
		FGButton button;
		// Any value other than TAG_BUTTON_PREV disables the next button.
		if(buttonType == TAG_BUTTON_PREV) {
			button = (FGButton)getChildByTag(TAG_BUTTON_PREV);
		} else {
			button = (FGButton)getChildByTag(TAG_BUTTON_NEXT);
		}
		button.setEnabled(false);
		// Opacity 25 out of 255 shows the button as faded; enableButton sets both buttons back to
		// 255.
		button.setOpacity(25);
	}

}
