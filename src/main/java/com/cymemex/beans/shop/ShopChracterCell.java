/*
 * One shop card for a character: its image, its name and description from string resources, a
 * state icon, and an action that depends on that state. The state is selected, unlocked but not
 * selected, or locked. updateState works it out from GamePlayManager's selected id and ShopData's
 * unlock list, then adds whichever select button or selected badge is missing. Locked cells get
 * buy and restore buttons, which go through EntryActivity's billing calls and end in buy or
 * restore. Those methods and onClickSelect change shared data, then run updateState on this cell
 * and on every sibling cell so the whole row redraws. Child nodes are found again by tag, so the
 * tag constants must stay distinct.
 */
package com.cymemex.beans.shop;

import android.app.Activity;
import android.content.res.Resources;

import com.flurry.android.FlurryAgent;
import com.cymemex.alienjaya.R;
import com.cymemex.beans.EntryActivity;
import com.cymemex.beans.debug.Debugger;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;
import com.cymemex.template.google.iab.IabHelper;
import com.cymemex.template.google.iab.IabResult;
import com.cymemex.template.google.iab.Inventory;
import com.cymemex.template.google.iab.Purchase;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class ShopChracterCell extends CCSprite {

	private static final int STATE_SELECT = 0;
	private static final int STATE_UNSELECT = 1;
	private static final int STATE_LOCK = 2;
	private static final int TAG_BUTTON_LABEL = 100;
	
	private static final int TAG_BUTTON_STATE = 20;
	private static final int TAG_BUTTON_SELECT = 21;
	private static final int TAG_SPRITE_SELECTED = 22;
	private static final int TAG_BUTTON_BUY_USE_PRICE = 10;
	private static final int TAG_BUTTON_RESTORE = 11;
	private static final String BACKGROUND_FILE = "shop/shop_charac_box.png";
	protected ShopData.ShopDataCharacter data;
	private int state;

	/**
	 * Order matters: initState must run before the switch because it sets state, and buy and
	 * restore buttons are added only for a locked cell.
	 */
	public ShopChracterCell(ShopData.ShopDataCharacter data) {
		super(BACKGROUND_FILE);
		this.data = data;
		
		setAnchorPoint(CGPoint.zero());
		setPosition(CGPoint.zero());
		
		initCharacterImage();
		initLabel();
		initState();
		switch(state) {
		case STATE_LOCK:
			initBuyButton();
			break;
		default:
			break;
		}
	}

	private void initCharacterImage() {
		String file = "shop/" + data.id + ".png";
		CGSize s = getContentSize();
		
		CCSprite character = new CCSprite(file);
		character.setAnchorPoint(0.f, 1.f);
		character.setPosition(82, s.height - 22);
		addChild(character);
	}

	private void initLabel() {
		Activity activity = CCDirector.sharedDirector().getActivity();
		Resources res = activity.getResources();
		CGSize s = getContentSize();
		
		String id = data.id;
		// Looks up strings named after the id, for example char003_name and char003_desc; an id
		// with no such resource makes getString throw Resources.NotFoundException.
		String strName = res.getString(res.getIdentifier(id + "_name", "string", activity.getPackageName()));
		String strDesc = res.getString(res.getIdentifier(id + "_desc","string", activity.getPackageName()));
		
		CCLabel name = CCLabel.makeLabel(strName, "font/Cookies.ttf", 28);
		name.setAnchorPoint(0.f, 1.f);
		name.setPosition(378, s.height - 50);
		name.setColor(ccColor3B.ccc3(59, 17, 99));
		addChild(name);
		
		CCLabel desc = CCLabel.makeLabel(strDesc, CGSize.make(301, 124), CCLabel.TextAlignment.LEFT, "font/Cookies.ttf", 22);
		desc.setAnchorPoint(0.f, 1.f);
		desc.setPosition(378, s.height - 88);
		desc.setColor(ccColor3B.ccc3(21, 10, 40));
		addChild(desc);
	}
	
	protected void initBuyButton() {
		CGSize size = getContentSize();
		String sFileNomal = "shop/shop_btn_charac_buy_nor.png";
		String sFileSelect = sFileNomal.replace("nor", "press");
		FGButtonImageFile button = new FGButtonImageFile(sFileNomal, sFileSelect, this, "onClickBuyButton");
		button.setTag(TAG_BUTTON_BUY_USE_PRICE);
		button.setAnchorPoint(0.f, 1.f);
		button.setPosition(372, size.height - 186);
		addChild(button);
		
		CGSize s1 = button.getContentSize();
		// Price label centered on the buy button, shown as a dollar sign followed by data.price.
		CCLabel label = CCLabel.makeLabel("$"+data.price, CGSize.zero(), CCLabel.TextAlignment.LEFT_CENTER, "font/Cookies.ttf", 33);
		label.setTag(TAG_BUTTON_LABEL);
		label.setAnchorPoint(0.5f, 0.5f);
		label.setPosition(s1.width/2, s1.height/2);
		label.setColor(ccColor3B.ccWHITE);
		button.addChild(label);
		
		// The restore button is always added together with the buy button, so buy and restore can
		// remove both.
		initRestoreButton();
	}
	
	private void initRestoreButton() {
		CGSize size = getContentSize();
		
		String sFileNomal = "shop/shop_btn_restore_nor.png";
		String sFileSelect = "shop/shop_btn_restore_press.png";
		FGButtonImageFile button = new FGButtonImageFile(sFileNomal, sFileSelect, this, "onClickRestoreButton");
		button.setTag(TAG_BUTTON_RESTORE);
		button.setAnchorPoint(0.f, 1.f);
		button.setPosition(545, size.height - 186);
		addChild(button);	
	}
	
	protected void initSelectButton() {
		// Runs when a selected cell becomes unselected: the selected badge sits where the select
		// button goes, so the badge is removed first.
		if(getChildByTag(TAG_SPRITE_SELECTED) != null) {
			removeChildByTag(TAG_SPRITE_SELECTED, true);
		}
		CGSize s = getContentSize();
		String sFileNomal = "shop/shop_btn_charac_select_nor.png";
		String sFileSelect = sFileNomal.replace("nor", "press");
		FGButtonImageFile button = new FGButtonImageFile(sFileNomal, sFileSelect, this, "onClickSelect");
		button.setTag(TAG_BUTTON_SELECT);
		button.setAnchorPoint(0.f, 1.f);
		button.setPosition(391, s.height - 198);
		addChild(button);
	}
	
	private void initSelectedButton() {
		CGSize s = getContentSize();
		String sFile = "shop/shop_btn_charac_selected.png";
		CCSprite sp = new CCSprite(sFile);
		sp.setAnchorPoint(0.f, 1.f);
		sp.setPosition(391, s.height - 198);
		sp.setTag(TAG_SPRITE_SELECTED);
		addChild(sp);
	}
	
	private void initState() {
		CGSize s = getContentSize();
		
		// Empty sprite that only holds the state icon; updateState swaps its texture.
		CCSprite state = new CCSprite();
		state.setTag(TAG_BUTTON_STATE);
		state.setAnchorPoint(0.f, 1.f);
		state.setPosition(254, s.height - 178);
		addChild(state);
		
		updateState();
	}
	
	public void updateState() {
		String stateFile = null;
		String selectID = GamePlayManager.getInstance().getSelectCharacterID();
		// Checks run in order: the selected character wins even before the unlock check, then
		// locked, then unlocked. Each branch adds its button only if that tag is absent, so
		// repeated calls do not stack children.
		if(data.id.equals(selectID)) {
			stateFile = "shop/shop_charac_ico_check_on.png";
			state = STATE_SELECT;
			updateTopNode();
			if(getChildByTag(TAG_SPRITE_SELECTED) == null) {
				initSelectedButton();
			}
		} else if (ShopData.getInstance().isUnlockCharacter(data.id) == false) {
			stateFile = "shop/shop_charac_ico_check_lock.png";
			state = STATE_LOCK;
		} else {
			stateFile = "shop/shop_charac_ico_check_none.png";
			state = STATE_UNSELECT;
			// A cell that was selected lost its select button in onClickSelect, so this branch
			// calls initSelectButton, which also removes the selected badge.
			if(getChildByTag(TAG_BUTTON_SELECT) == null) {
				initSelectButton();
			}
		}
		
		CCSprite state = (CCSprite)getChildByTag(TAG_BUTTON_STATE);
		state.setTexture(stateFile, true);
	}
	
	private void updateTopNode() {
		// Only done while a ShopScene is running; in any other scene there is no top node to
		// update.
		if(CCDirector.sharedDirector().getRunningScene() instanceof ShopScene) {
			ShopTopNode node = (ShopTopNode) ((ShopScene) CCDirector.sharedDirector().getRunningScene()).getChildByTag(ShopScene.TAG_TOP_NODE);
			node.changeCurrentCharacter();
		}
	}

	protected void updateAnotherCells() {
		CCNode parent = getParent();
		// Visits every ShopChracterCell under the same parent, this one included, and skips other
		// node types.
		if(parent == null || parent.getChildren() == null) {return;}
		
		for(CCNode n : parent.getChildren()) {
			if(n instanceof ShopChracterCell) {
				ShopChracterCell cell = (ShopChracterCell)n;
				cell.updateState();
			}
		}
	}
	
	public void onClickBuyButton(Object sender) {
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
		
		// Ignored while ShopItemDialog is running.
		if(ShopItemDialog.getInstance().isRunning()) {return;}
		
		final EntryActivity activity = (EntryActivity)CCDirector.sharedDirector().getActivity();
		activity.requestInventory(new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				Debugger.logDebug("Query inventory finished isSuccess=" + result.isSuccess());
				// A failed query only shows a network error toast and does nothing else.
				if (result.isFailure()) {
					Debugger.toastMessage(activity.getResources().getString(R.string.network_error));
					return;
				}
				String charID = data.id;
				// A character the account already owns is unlocked through restore instead of
				// being bought again.
				if (inv.hasPurchase(charID)) {
					restore();
				} else {
					requestPurchase();
				}
			}
		});
	}
	
	private void requestPurchase() {
		final EntryActivity activity = (EntryActivity)CCDirector.sharedDirector().getActivity();
		activity.requestPurchase(data.id, false, new EntryActivity.OnPurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(IabResult result, Purchase info) {
				// A null purchase or a failed result counts as cancelled, which only logs, so the
				// cell stays locked.
				if (info == null || (result != null && result.isFailure())) {
					buyCancel();
				} else {
					buy();
				}
			}
		});
	}
	
	public void onClickRestoreButton(Object sender) {
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
		if(ShopItemDialog.getInstance().isRunning()) {return;}
		final EntryActivity activity = (EntryActivity)CCDirector.sharedDirector().getActivity();
		activity.requestInventory(new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				Debugger.logDebug("Query inventory finished isSuccess=" + result.isSuccess());
				// A failed query and a missing purchase both end in restoreCancel, which only
				// logs.
				if (result.isFailure()) {
					Debugger.toastMessage(activity.getResources().getString(R.string.network_error));
					restoreCancel();
				} else {
					String charID = data.id;
					if (inv.hasPurchase(charID)) {
						restore();
					} else {
						restoreCancel();
					}
				}
			}
		});
	}
	
	public void buy() {
		// Needs the buy and restore buttons, which exist only if the cell was built locked.
		// initSelectButton runs before updateState, so updateState finds the select button and
		// does not add a second one.
		ShopData.getInstance().addUnlockCharacter(data.id);
		CCNode n = getChildByTag(TAG_BUTTON_BUY_USE_PRICE);
		n.removeSelf();
		n = getChildByTag(TAG_BUTTON_RESTORE);
		n.removeSelf();
		
		initSelectButton();
		updateState();
		updateAnotherCells();
		
		// Only a real purchase is logged, as an event named after the character id; restore skips
		// this.
		FlurryAgent.logEvent(data.id);
	}
	
	public void restore() {
		ShopData.getInstance().addUnlockCharacter(data.id);
		CCNode n = getChildByTag(TAG_BUTTON_BUY_USE_PRICE);
		n.removeSelf();
		n = getChildByTag(TAG_BUTTON_RESTORE);
		n.removeSelf();
		
		initSelectButton();
		updateState();
		updateAnotherCells();
	}
	
	public void buyCancel() {
		Debugger.logInfo("ShopCharacterCell buyCancel");
	}
	
	public void restoreCancel() {
		Debugger.logInfo("ShopCharacterCell restoreCancel");
	}
	
	public void onClickSelect(Object sender) {
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
		
		Activity activity = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper pref = SharedPreferencesWrapper.getInstance(activity);
		// Saves the id under the character key, then removes the pressed select button and puts
		// the selected badge in its place.
		pref.putString("character", data.id);
		
		CCNode n = (CCNode)sender;
		n.removeSelf();
		
		initSelectedButton();
		updateState();
		// Siblings are refreshed so the previously selected cell loses its badge and gets a select
		// button again.
		updateAnotherCells();
	}
}
