/*
 * Builds a modal popup on top of the running scene for buying balloon items, and turns a finished
 * in-app purchase into stored item count. One shared instance is reused. create attaches it to the
 * scene and builds the dimmed backdrop, the frame, the close button, the title and one buy button
 * per catalog item. destroy tears all of that down again. A buy button starts a purchase through
 * EntryActivity, and its result leads to buy or buyCancel, which may invoke a caller's method by
 * name, log the outcome and close the popup.
 */
package com.cymemex.beans.shop;

import android.app.Activity;
import android.content.res.Resources;

import com.flurry.android.FlurryAgent;
import com.cymemex.beans.EntryActivity;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.cocos2d.nodes.FGButton;
import com.cymemex.cocos2d.nodes.FGButtonClear;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;
import com.cymemex.template.google.iab.IabResult;
import com.cymemex.template.google.iab.Purchase;
import com.cymemex.template.utils.MethodInvoker;

import java.util.ArrayList;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class ShopItemDialog extends CCNode {
	/*****************************************
	 * シングルトン
	******************************************/
	private static ShopItemDialog instance = null;
	public static ShopItemDialog getInstance() {
		if(instance == null) {
			instance = new ShopItemDialog();
		}
		return instance;
	}
	private ShopItemDialog(){}

	/*****************************************
	 * [変数]コールバック用
	******************************************/
	private Object	target;
	/**
	 * These are names of methods on target that MethodInvoker calls after a purchase or a cancel;
	 * destroy clears all three.
	 */
	private String 	OkSelector;
	private String 	CancelSelector;
	
	/*****************************************
	 * [変数]ショップ関連
	******************************************/
	private ShopDataItem item;
	
	/*****************************************
	 * [定数]タグ
	******************************************/
	private final int TAG_BTN_BUY_1	= 1;
	/**
	 * btnCallback turns these tags into catalog indexes by subtracting one, so they must stay
	 * consecutive from 1.
	 */
	private final int TAG_BTN_BUY_2	= 2;
	private final int TAG_BTN_BUY_3	= 3;

	private final int TAG_BTN_CANCEL = 4;
	
	private final int TAG_SPRITE_BG = 5;
	
	/*****************************************
	 * ダイアログ生成
	******************************************/
	public void create(Object target, String OkSel, String CancelSel) {
		// These are stored before the guard in create(), so a call while the popup is already
		// showing still replaces the pending callbacks.
		this.target 		= target;
		this.OkSelector 	= OkSel;
		this.CancelSelector = CancelSel;
		
		create();
	}
	
	public void create() {
		
		// Nothing is built while the popup is already attached or the in-app flag is set, so
		// repeated taps cannot open a second copy.
		if(isRunning() || GamePlayManager.getInstance().getIsInApp()) return;
		
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		// Integer.MAX_VALUE as the z-order keeps the popup above every other child of the scene.
		scene.addChild(this, Integer.MAX_VALUE);
		
		// The order matters: initBackground adds the frame tagged TAG_SPRITE_BG, and
		// initCancelButton and initItem look it up as their parent.
		init();
		initBackground();
		initCancelButton();
		initMessage();
		
		initItem();
	}
	
	/*****************************************
	 * ノード初期設定
	******************************************/
	private void init() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		setContentSize(winSize);
		setAnchorPoint(0.5f, 0.5f);
		// With the relative anchor point off, the node is placed by its origin, so its
		// window-sized content lines up with window coordinates.
		setRelativeAnchorPoint(false);
	}
	
	/*****************************************
	 * 背景
	******************************************/
	private void initBackground() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		// A full-window black button at alpha 150 dims the scene behind the frame.
		FGButtonClear black = new FGButtonClear(winSize, ccColor4B.ccc4(0, 0, 0, 150));
		black.setAnchorPoint(CGPoint.zero());
		black.setPosition(CGPoint.zero());
		addChild(black);
		
		CCSprite bg = new CCSprite("pop/pop_message_bg.png");
		bg.setAnchorPoint(0.5f, 0.5f);
		bg.setPosition(winSize.width/2, winSize.height/2);
		bg.setTag(TAG_SPRITE_BG);
		addChild(bg);
		
		// 花が交差してるやつ
		CCSprite line = new CCSprite("pop/pop_item_line.png");
		line.setAnchorPoint(0.5f, 0.5f);
		line.setPosition(winSize.width/2, winSize.height/2-17);
		addChild(line);
	}
	
	/*****************************************
	 * メッセージ
	******************************************/
	private void initMessage() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		Activity activity = CCDirector.sharedDirector().getActivity();
		Resources res = activity.getResources();
		
		String message = "item_buy_title";
		// The title string is looked up by resource name at run time; if no such string exists the
		// id is 0 and getString throws Resources.NotFoundException.
		int messgeId = res.getIdentifier(message, "string", activity.getPackageName());
		String sMessage = res.getString(messgeId);
		CCLabel label = CCLabel.makeLabel(sMessage, "font/Cookies.ttf", 46);
		label.setAnchorPoint(0.5f, 0.5f);
		label.setPosition(CGPoint.ccp(winSize.width/2, 310));
		label.setColor(ccColor3B.ccc3(21,10,40));
		addChild(label);
	}
	
	/*****************************************
	 * キャンセルボタン
	******************************************/
	private void initCancelButton() {
		CCNode node = getChildByTag(TAG_SPRITE_BG);
		CGSize parentSize = node.getContentSize();
		
		String selectimg = "pop/pop_btn_close_nor.png";
		String pressimg = selectimg.replace("nor", "press");
		FGButtonImageFile btn = new FGButtonImageFile(selectimg, pressimg, this, "btnCallback");
		btn.setAnchorPoint(0.5f, 0.5f);
		// Centred on the frame's top-right corner, so the close button sits across the frame's
		// edge.
		btn.setPosition(parentSize.width, parentSize.height);
		btn.setTag(TAG_BTN_CANCEL);
		node.addChild(btn);
	}
	
	/*****************************************
	 * アイテムボタン
	******************************************/
	private void initItem() {
		CCNode node = getChildByTag(TAG_SPRITE_BG);

		// 購入ボタン
		int[] btnTags = new int[3];
		// These are parallel arrays: catalog entry i gets tag btnTags[i] and position
		// btnPoints[i], so the layout holds three items.
		btnTags[0] = TAG_BTN_BUY_1;
		btnTags[1] = TAG_BTN_BUY_2;
		btnTags[2] = TAG_BTN_BUY_3;
		
		// 購入ボタンの座標
		CGPoint[] btnPoints = new CGPoint[3];
		btnPoints[0] = CGPoint.ccp(100, 55);
		btnPoints[1] = CGPoint.ccp(270, 55);
		btnPoints[2] = CGPoint.ccp(440, 55);		
		
		// アイテム一覧
		ArrayList<ShopDataItem> list = ShopData.getInstance().getItemInfoList();
		
		// All positions are in the frame's coordinate space, because everything is added to the
		// frame sprite.
		for(int i = 0; i < list.size(); i++) {
			ShopDataItem data = list.get(i);
			CGPoint p = btnPoints[i];
			
			CCSprite balloonNum = new CCSprite("shop/shop_top_item.png");
			balloonNum.setAnchorPoint(0.5f, 0.5f);
			balloonNum.setPosition((p.x-42), p.y+80);
			node.addChild(balloonNum);
			
			String balloonText = "X"+ data.balloon;
			CCLabel balloonLabel = CCLabel.makeLabel(balloonText, "font/Cookies.ttf", 36);
			balloonLabel.setAnchorPoint(0.5f, 0.5f);
			balloonLabel.setColor(ccColor3B.ccc3(7, 58, 67));
			balloonLabel.setPosition(p.x+17, p.y+60);
			node.addChild(balloonLabel);
			
			// 増加分
			if(i != 0) {
				// Shows the bonus for entry i, +1 for the second and +2 for the third; with anchor
				// x 0 the label starts at the right edge of the balloon count label.
				CCLabel icLabel = CCLabel.makeLabel("+"+i, "font/Cookies.ttf", 36);
				icLabel.setAnchorPoint(0, 0.5f);									
				CGPoint pL = balloonLabel.getPosition();
				CGSize size = balloonLabel.getContentSize();
				icLabel.setPosition(pL.x+size.width/2, pL.y);
				icLabel.setColor(ccColor3B.ccRED);
				node.addChild(icLabel);
			}
			
			// ベストプライスの看板
			if(i == list.size()-1) {
				// The last catalog entry gets the best-price sign, with its corner at the balloon
				// icon's centre.
				CCSprite bestImage = new CCSprite("pop/popup_item_best.png");
				bestImage.setAnchorPoint(CGPoint.zero());
				bestImage.setPosition(balloonNum.getPosition());
				node.addChild(bestImage);
			}

			String selectImg = "shop/shop_btn_item_buy_nor.png";
			String pressImg = selectImg.replace("nor", "press");
			FGButtonImageFile btn = new FGButtonImageFile(selectImg, pressImg, this, "btnCallback");
			btn.setAnchorPoint(0.5f, 0.5f);
			btn.setPosition(p);
			btn.setTag(btnTags[i]);
			node.addChild(btn);
			
			// 価格ラベル
			CGSize btnSize = btn.getContentSize();
			// The price text is the catalog string with a dollar sign in front, centred inside the
			// button.
			CCLabel priceLabel = CCLabel.makeLabel("$"+data.price, "font/Cookies.ttf", 28);
			priceLabel.setAnchorPoint(0.5f, 0.5f);
			priceLabel.setPosition(btnSize.width/2, btnSize.height/2);
			priceLabel.setColor(ccColor3B.ccWHITE);
			btn.addChild(priceLabel);
		}
	}
	
	/*****************************************
	 * ボタンコールバック
	******************************************/
	
	public void btnCallback(Object sender) {
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
		
		FGButton button = (FGButton)sender;
		// The close button and the buy buttons share this callback and are told apart by tag.
		if(button.getTag() == TAG_BTN_CANCEL) {
			buyCancel();
		}
		else {
			ArrayList<ShopDataItem> list = ShopData.getInstance().getItemInfoList();
			int tag				= button.getTag();
			// Example: TAG_BTN_BUY_2 gives index 1, which is the second catalog item.
			int index			= tag-1;
			ShopDataItem data =	list.get(index);
			
			// Remembered so that buy can read it when the asynchronous purchase result arrives.
			this.item = data;
			
			EntryActivity activity = (EntryActivity)CCDirector.sharedDirector().getActivity();
			activity.requestPurchase(data.id, true, new EntryActivity.OnPurchaseFinishedListener() {
				@Override
				public void onPurchaseFinished(IabResult result, Purchase info) {
					// A null purchase is handled like the close button, and any non-null purchase
					// is credited.
					if(info == null) {
						buyCancel();
					}
					else {
						buy();
					}
				}
			});
		}
	}
	
	/*****************************************
	 * 購入成功
	******************************************/
	public void buy() {
		// The bonus depends on the product id: an item with balloon 10 adds 10, or 11 for prod0002
		// and 12 for prod0003.
		int addCount = item.balloon;

		if(item.id.equals("prod0002")) {
			addCount += 1;
		}
		else if(item.id.equals("prod0003")) {
			addCount += 2;
		}
		
		ShopData.getInstance().addMyItem(addCount);
		// Refreshes the shown count only when the shop scene is running.
		updateTopNode();
		
		// アナリティクス
		String adString = "store : ";
		// An OK selector from a caller means the popup was opened with callbacks, so the event is
		// logged as in-game rather than store.
		if(target != null && OkSelector != null) {
			adString = "inGame : ";
			
			MethodInvoker invoker = new MethodInvoker(target, OkSelector);
			invoker.execute();
		}
		
		FlurryAgent.logEvent(adString + item.id);
		
		destroy();
	}
	
	/*****************************************
	 * 購入キャンセル
	******************************************/
	public void buyCancel() {
		// The cancel callback runs only when a caller supplied one.
		if(target != null && CancelSelector != null) {
			MethodInvoker invoker = new MethodInvoker(target, CancelSelector);
			invoker.execute();
		}
		
		destroy();
	}
	
	private void updateTopNode() {
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		if(scene instanceof ShopScene) {
			// This relies on ShopScene adding a ShopTopNode under TAG_TOP_NODE.
			ShopTopNode topNode = (ShopTopNode)scene.getChildByTag(ShopScene.TAG_TOP_NODE);
			topNode.changeCurrentItem();
		}
	}
	
	/*****************************************
	 * 終了
	******************************************/
	private void destroy() {
		// Clearing these matters because the instance is shared: a later create() without
		// arguments would otherwise call back into the previous caller.
		target 			= null;
		OkSelector 		= null;
		CancelSelector	= null;
		
		// Children are dropped so that the next create builds the popup from scratch.
		removeAllChildren(true);
		removeFromParentAndCleanup(true);
	}
}
