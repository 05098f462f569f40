/*
 * Shows a shop character that is unlocked by Facebook invitations rather than bought. In place of
 * a buy button it draws an invite button and a row of hearts. Tapping the button starts a Facebook
 * login or sends an app request to a friend. updateCell receives the number of invitations
 * received. Once that count reaches HEART_MAX and the id is not yet in the stored unlock list, the
 * cell records the unlock through ShopData, swaps its invite controls for the select button and
 * shows a notice.
 */
package com.cymemex.beans.shop;

import android.app.Activity;
import android.content.res.Resources;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.cymemex.alienjaya.R;
import com.cymemex.beans.common.CommonAlertDialog;
import com.cymemex.beans.facebook.FacebookHandler;
import com.cymemex.beans.facebook.FriendDAO;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;
import com.cymemex.template.json.JsonParser;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import java.util.ArrayList;
import java.util.Map;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGSize;

public class ShopChracterCellDog extends ShopChracterCell {
	/**
	 * These tags let initHeart and unlockCharacter find and remove these children later.
	 */
	private static final int	TAG_BUTTON_INVITE	= 1;
	private static final int	TAG_HEART_NODE		= 2;
	
	// ハートの最大数
	private final int HEART_MAX = 5;
	
	public ShopChracterCellDog(ShopData.ShopDataCharacter data) {
		super(data);
	}

	@Override
	protected void initBuyButton() {
		CGSize cellSize = getContentSize();
		String normalImg = "shop/shop_btn_recommend_nor.png";
		// The pressed image path is built by swapping "nor" for "press" in the normal path, and
		// onClick is invoked on this cell by name.
		String pressImg = normalImg.replace("nor", "press");
		FGButtonImageFile btn = new FGButtonImageFile(normalImg, pressImg, this, "onClick");
		btn.setAnchorPoint(0.0f, 1.0f);
		btn.setPosition(392, cellSize.height-196);
		btn.setTag(TAG_BUTTON_INVITE);
		addChild(btn);
		
		// 招待数を表すハートを生成
		initHeart();
	}
	
	private void initHeart() {
		// Any existing heart node is removed first, so a repeated call from updateCell replaces
		// the hearts rather than stacking a second copy.
		if(getChildByTag(TAG_HEART_NODE) != null) {
			removeChildByTag(TAG_HEART_NODE, true);
		}
		
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		HeartNode node = new HeartNode(HEART_MAX);
		node.setAnchorPoint(0.0f, 1.0f);
		node.setPosition(415, winSize.height-340);
		node.setTag(TAG_HEART_NODE);
		addChild(node);
	}

	public void onClick(Object sender) {
		
		Session session = Session.getActiveSession();
		// Without an opened active session no request can be sent, so this tap only starts the
		// login and the user has to tap again to invite.
		if (session == null || !session.isOpened()) {
		    facebookLogin();
		    return;
		}
		
		invite();
	}
	
	/*****************************************
	 * フェイスブックログイン
	******************************************/
	private void facebookLogin() {
		FacebookHandler.getInstance().onClickFacebookLogin(null);
	}
	
	/*****************************************
	 * 招待
	******************************************/
	private void invite() {
		FriendDAO friend = FacebookHandler.getInstance().getFriend();
		// When no friend is available, an alert is shown instead of a request.
		if(friend == null) {
			Activity activity = CCDirector.sharedDirector().getActivity();
			Resources res = activity.getResources();
			String message = res.getString(R.string.invite_nofriends);
			CommonAlertDialog dialog = new CommonAlertDialog();
			dialog.setContent(message, this, null);
			dialog.show();
		}
		else {
			FacebookHandler.getInstance().apprequestsDog(friend, this);
		}
	}
	
	public void updateCell(int receivedCnt) {
		// 招待受信数を表すハートを生成
		initHeart();
		
		// 既にうちゅう人をアンロックしている場合は更新しない
		Activity activity = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper prefs = SharedPreferencesWrapper.getInstance(activity);
		// The stored value is JSON of the form {"list": [ids]}, the same key that
		// ShopData.addUnlockCharacter writes.
		String sUnlock		= prefs.getString("unlockCharacter");
		Map<String , Object> jsonMap	= (new JsonParser(sUnlock)).getMap();
		ArrayList<String> unlockList	= (ArrayList<String>)jsonMap.get("list");
		
		boolean isUnlocked = false;
		// Ids are matched here ignoring case.
		for(String id : unlockList) {
			if(id.equalsIgnoreCase(data.id)) {
				isUnlocked = true;
			}
		}
		
		// Example: with HEART_MAX 5, a receivedCnt of 4 only redraws the hearts, while 5 or more
		// unlocks once; after that the id is in the stored list and later calls skip the unlock.
		if(receivedCnt >= HEART_MAX && ! isUnlocked) {
			// 条件を満たしたらアンロック
			unlockCharacter();
		}
	}
	
	/*****************************************
	 * うちゅう人アンロックコマンド
	******************************************/
	private void unlockCharacter() {
		// The unlock is saved first, so the stored list already contains this id when updateCell
		// runs again.
		ShopData.getInstance().addUnlockCharacter(data.id);
		
		// The invite button and the hearts are removed and replaced by the inherited select
		// button.
		removeChildByTag(TAG_BUTTON_INVITE, true);
		removeChildByTag(TAG_HEART_NODE, true);
		initSelectButton();
		
		updateState();
		
		updateAnotherCells();
		
		// アナリティクス
		FlurryAgent.logEvent(data.id);
		
		// 通知
		Activity activity = CCDirector.sharedDirector().getActivity();
		Resources res = activity.getResources();
		String message = res.getString(R.string.invite_char003_give);
		CommonAlertDialog dialog = new CommonAlertDialog();
		dialog.setContent(message, this, null);
		dialog.show();
	}
}
