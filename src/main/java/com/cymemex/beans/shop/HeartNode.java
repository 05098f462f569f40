/*
 * Builds a row of heart icons: heartMax off icons placed left to right, 45 units apart, starting
 * at the node's origin. An on icon is stacked over each of the first facebookDogCnt slots, a count
 * read from preferences that defaults to 0.
 */
package com.cymemex.beans.shop;

import android.app.Activity;

import com.cymemex.template.utils.SharedPreferencesWrapper;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class HeartNode extends CCNode {
	
	public HeartNode(int heartMax) {
		super();
		Activity activity = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper pref = SharedPreferencesWrapper.getInstance(activity);
		int dogCnt = pref.getInt("facebookDogCnt", 0);
		
		String sFileOffHeart = "shop/shop_ico_heart_off.png"; 
		String sFileOnHeart = sFileOffHeart.replace("off", "on");
		
		CGPoint pt = CGPoint.ccp(0, 0);
		for (int i = 0; i < heartMax; i++) {
			CCSprite heartOffSprite = new CCSprite(sFileOffHeart);
			heartOffSprite.setAnchorPoint(0.f, 1.f);
			heartOffSprite.setPosition(pt);
			addChild(heartOffSprite);
			
			// Example: heartMax 3 with a count of 1 gives an on icon at x 0 and off icons at 45
			// and 90; a count above heartMax lights every slot.
			if(i >= dogCnt) {
				pt = CGPoint.ccpAdd(pt, CGPoint.ccp(45, 0)); 
				continue;
			}
			CCSprite heartOnSprite = new CCSprite(sFileOnHeart);
			heartOnSprite.setAnchorPoint(0.f, 1.f);
			heartOnSprite.setPosition(pt);
			addChild(heartOnSprite);
			pt = CGPoint.ccpAdd(pt, CGPoint.ccp(45, 0)); 
		}
		
	}

}
