/*
 * Shows one balloon button per taken beaker with countdown timers, and spends the balloon item
 * when one is tapped. onEnter draws the owned-item count and creates the buttons. show() then
 * drops buttons whose beakers are already cleared, repositions the rest, starts every timer and
 * freezes all physics bodies except liquid and the taken beakers. A tap either consumes an item
 * and pops the balloon, or, with none owned, pauses the timers and opens the shop dialog. Each
 * finished pop recreates a beaker's liquid, the layer removes itself after the last one, and any
 * timer running out ends the game.
 */
package com.cymemex.beans.game.item;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayLayer;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.liquid.Liquid;
import com.cymemex.beans.object.beaker.Beaker;
import com.cymemex.beans.shop.ShopData;
import com.cymemex.beans.shop.ShopItemDialog;

import java.util.ArrayList;
import java.util.Iterator;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * 風船レイヤー
 * @FileName ItemBallonLayer.java
 */
public class ItemBallonLayer extends CCNode {
	private int TAG_SPRITE_BALLON = 0;
	private int TAG_LABEL_BALLON = 1;
	/**
	 * Live buttons. The list is created in onEnter, so show() only works after the layer has
	 * entered the scene.
	 */
	private ArrayList<ItemBallonButton> buttonList;
	/**
	 * The button tapped last, kept so buyItem can retry the same balloon after a purchase.
	 */
	private ItemBallonButton selectButton;
	
	/**
	 * コンストラクタ
	 */
	public ItemBallonLayer() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		setContentSize(winSize);
		setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		setRelativeAnchorPoint(false);
	}	
	
	@Override
	public void onEnter() {
		super.onEnter();		
		initOwnCount();
		initButton();
	}
	
	/**
	 * 風船アイテムの所有数を表示します
	 */
	private void initOwnCount() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		CCSprite ballon = new CCSprite("play/ballon_ico_item.png");
		ballon.setTag(TAG_SPRITE_BALLON);
		ballon.setAnchorPoint(1.0f, 0);
		ballon.setPosition(winSize.width - 50, winSize.height - ballon.getContentSize().height - 10);
		addChild(ballon);
		
		CCLabel label = CCLabel.makeLabel("x" + ShopData.getInstance().getItemCount(), "font/Cookies.ttf", 20);
		label.setColor(ccColor3B.ccWHITE);
		label.setAnchorPoint(1.0f, 0);
		label.setPosition(ballon.getPosition().x + 20, ballon.getPosition().y);
		label.setTag(TAG_LABEL_BALLON);
		addChild(label);
	}
	
	/**
	 * 表示します
	 */
	public void show() {
		setVisible(true);
		GamePlayLayer gameLayer = GamePlayLayer.getInstance();
		ArrayList<ItemBallonButton> removeList = new ArrayList<ItemBallonButton>();
		for (ItemBallonButton button : buttonList) {
			// Buttons share their beaker's tag, so the beaker is looked up from the game layer by
			// that tag.
			Beaker beaker = (Beaker)gameLayer.getChildByTag(button.getTag());
			if (beaker.isResultGameClear()) {
				removeList.add(button);
			} else {
				CGPoint p = beaker.getPosition();
				int tag = beaker.getTag();
				button.setAnchorPoint(0.5f, 0.5f);
				button.setPosition(p.x, p.y + 12);
				button.setTag(tag);
			}
		}
		
		// Removal happens in a separate pass so the list is not modified while it is being
		// iterated.
		for (ItemBallonButton button : removeList) {
			buttonList.remove(button);	
			button.removeSelf();
		}
		runTimer();
		disableBodyObject();
	}

	/**
	 * 風船アイテムボタンを初期化します
	 */
	private void initButton() {
		buttonList = new ArrayList<ItemBallonButton>();
		for (Beaker beaker : GamePlayLayer.getInstance().getTakeBeakerList()) {
			ItemBallonButton button = new ItemBallonButton(beaker, this, "onClickBallonItem");
			addChild(button);
			buttonList.add(button);
		}
	}
	
	/**
	 * 風船アイテムがクリックされた時に呼ばれる
	 * 
	 * @param sender クリックされた対象
	 */
	public void onClickBallonItem(Object sender) {
		selectButton = (ItemBallonButton)sender;			
    	
		int count = ShopData.getInstance().getItemCount();
		// Pausing the timers first keeps balloons from running out while the shop dialog is open.
		// buyItem or cancelShopDialog continues from here.
		if (count == 0) {
			pauseTimer();
			// アイテムが一つもない
			ShopItemDialog.getInstance().create(this, "buyItem", "cancelShopDialog");
		} else {
			// アイテムが1つ以上あり
			GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_USE_ITEM_BALLON);
			selectButton.onClick();
			selectButton.runActionPop(this, "actionEnd");
			// The other balloons get a fresh 2 seconds. The tapped one's bar was already stopped
			// by onClick.
			resetTimer(selectButton);
			ShopData.getInstance().addMyItem(-1);
			updateBallonCount();
		}
	}
	
	/**
	 * 風船アイテムを購入する。
	 * 購入後に風船アイテムを使う
	 */
	public void buyItem() {
		updateBallonCount();
		// Re-entering the tap handler uses the bought item. If the count is still zero, the dialog
		// opens again.
		onClickBallonItem(selectButton);
	}
	
	/**
	 * ショップダイアログをキャンセルした時に呼ばれます
	 */
	public void cancelShopDialog() {
		resumeTimer();
	}
	
	/**
	 * ボタンが消える時の処理
	 * 
	 * @param sender クリックされた対象
	 */
	public void actionEnd(Object sender) {	
		CCNode button = (CCNode)sender;
		button.setVisible(false);
		buttonList.remove(button);	
    	
		GamePlayLayer layer = GamePlayLayer.getInstance();
		
		// 液体の再作成
		Beaker b = (Beaker)layer.getChildByTag(button.getTag());
		CGPoint pos = CGPoint.ccp(button.getPosition().x, button.getPosition().y);
		layer.recreateLiquid(pos, b, buttonList.size() == 0);

		if (buttonList.size() == 0) {
			removeSelf();
		}
	}
	
	/**
	 * すべての風船のタイマーが動きます
	 */
	private void runTimer() {
		for (ItemBallonButton button : buttonList) {
			// Each bar calls gameOver when it empties, so the first timer to expire ends the
			// round.
			button.runActionTimer(this, "gameOver");
		}
	}

	/**
	 * 選択された風船以外のタイマーを再始動します
	 */
	private void resetTimer(ItemBallonButton selectButton) {
		for ( ItemBallonButton b : buttonList) {
			if (b != selectButton) {
				b.runActionTimer(this, "gameOver");
			} 
        }
	}
	
	/**
	 * タイマーを一時停止します
	 */
	private void pauseTimer() {
		for ( ItemBallonButton b : buttonList) {
			b.pauseTimer();
        }
	}
	
	/**
	 * タイマーを再開します
	 */
	private void resumeTimer() {
		for ( ItemBallonButton b : buttonList) {
			b.resumeTimer();
		}
	}
	
	/**
	 * 所有数表示を更新します
	 */
	private void updateBallonCount() {
		String strCount = "x" + ShopData.getInstance().getItemCount();
		CCLabel label = (CCLabel)getChildByTag(TAG_LABEL_BALLON);
		label.setString(strCount);
	}

	/**
	 * game over
	 */
	public void gameOver() {
		// Reports the result with both values zero, then removes the layer.
		GamePlayLayer.getInstance().updateGameResult(0, 0);
		removeSelf();
	}
	
	/**
	 * ボディに対する処理を一時的に行えないようにします
	 */
	private void disableBodyObject() {
		// Locks on the world while walking its bodies. Every body is deactivated and liquid bodies
		// are switched back on; the loop below then re-enables the taken beakers, so only these
		// keep simulating.
		World world = GamePlayLayer.getInstance().getWorld();
        synchronized (world) { 
	        Array<Body> bodies = new Array<Body>();
	        world.getBodies(bodies);
	        Iterator<Body> it = bodies.iterator();
	        while (it.hasNext()) {
	        	Body b = it.next();
	        	Object userData = b.getUserData();
	        	b.setActive(false);
	        	
	        	if (userData instanceof Liquid) {
	        		b.setActive(true);
	        	}
	        }
        }
        for (Beaker beaker : GamePlayLayer.getInstance().getTakeBeakerList()) {
	        beaker.getBody().setActive(true);
        }
	}
}
