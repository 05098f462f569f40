/*
 * Scroll layer for the shop's character cells that refreshes the previous and next buttons of its
 * parent ShopCharacterLayer after each move. Cell tags are treated as indexes, so the first and
 * the last cell each disable one button.
 */
package com.cymemex.beans.shop;

import com.cymemex.cocos2d.extensions.scroll.FGScrollLayer;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGRect;

public class ShopScrollLayer extends FGScrollLayer {
	public ShopScrollLayer(CGRect rect, int direction, boolean isFree) {
		super(rect, direction, isFree);
	}
	
	@Override
	protected CCNode moveToCell() {
		CCNode cell = super.moveToCell();
		
		updateContainerButton(cell.getTag());
		
		return cell;
	}
	
	@Override
	public CCNode moveToPrevCell() {
		CCNode node = super.moveToPrevCell();
		
		// A null result skips the button refresh.
		if(node != null)  updateContainerButton(node.getTag());
		
		return node;
	}
	
	@Override
	public CCNode moveToNextCell() {
		CCNode node = super.moveToNextCell();
		
		if(node != null)  updateContainerButton(node.getTag());
		
		return node;
	}
	
	public void updateContainerButton(int tag) {
		// The parent must be a ShopCharacterLayer, or the cast throws ClassCastException.
		ShopCharacterLayer parent = (ShopCharacterLayer)getParent();
		// All buttons are enabled first, so that leaving an end cell brings back the button
		// disabled there.
		parent.enableButton();
		
		// 先頭と末尾のセルでは前後ボタン(10: 前, 11: 次)を無効化
		if(tag == 0)
			parent.disableButton(ShopCharacterLayer.TAG_BUTTON_PREV);
		else if(tag == getCellSize() - 1)
			parent.disableButton(ShopCharacterLayer.TAG_BUTTON_NEXT);
	}
}
