/*
 * Plays the ship's exit animation on the game-clear screen. The constructor turns the star count
 * into a result and places a ship sprite as a child of this window-sized node; on failure it also
 * places an ET sprite. runMoveDownAction drives the whole sequence. The down and up moves run on
 * this node, so ship and ET travel together, while the eye masks and the final tilts run on the
 * children. For each phase a switch on result picks the builder, and moveDownCallback chains the
 * up phase after the down phase.
 */
package com.cymemex.beans.game.complete;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayCharacter;
import com.cymemex.beans.game.GamePlayLayer;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.review.ReviewManager;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.ease.CCEaseInOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * ゲームクリア 宇宙船
 */
public class GameCompleteSpaceShip extends CCNode
{
	public static final int TAG_ET = 10;
	public static final int TAG_ET_MASK_EYE_OFF = 11;
	public static final int TAG_ET_MASK_EYE_OVER = 12;

	public static final int TAG_SHIP = 20;

	public static final int RESULT_EXCELLENT = 0;	// 最高評価
	public static final int RESULT_GREAT = 1;		// 高評価
	public static final int RESULT_TRY_AGAIN = 2;	// 失敗

	/**
	 * Built as a field initializer, before the constructor body runs, so initEt and the eye-mask
	 * methods can already read the per-character layout.
	 */
	private SpaceShipCharacterDef characterDef = new SpaceShipCharacterDef(GamePlayManager.getInstance().getSelectCharacterID());
	// 評価
	private int result;

	public GameCompleteSpaceShip(int star)
	{
		CGSize winSize = CCDirector.sharedDirector().winSize();

		setContentSize(winSize);

		setAnchorPoint(CGPoint.make(0.5f, 0.5f));
		// With relative anchor point off, the node's position places its origin, so children
		// placed in window coordinates land where expected.
		setRelativeAnchorPoint(false);

		// 宇宙船
		initShip(star);

		// ET
		if (star == 0) {
			// Zero stars is the failure case; any other count, negative included, gives
			// RESULT_EXCELLENT and no ET sprite, and the eye-mask methods look up that ET child.
			result = RESULT_TRY_AGAIN;
			initEt();

		} else {
			result = RESULT_EXCELLENT;
		}

	}

	/**
	 * 宇宙船を初期化
	 */
	private void initShip(int star) {

		if (star == 0) {
			CGSize winSize = CCDirector.sharedDirector().winSize();
			CCSprite ship = new CCSprite("clear/ufo_ufo.png");
			ship.setAnchorPoint(0.5f, 0.5f);
			// Failure uses a fixed image, centred horizontally at y 161.
			ship.setPosition(winSize.width / 2, 161);
			addChild(ship, TAG_SHIP, TAG_SHIP);
		}
		else
		{
			// プレイ中のキャラクターの表示フレームをそのまま使う
			GamePlayCharacter character = GamePlayLayer.getInstance().getCharacter();

			// Copying frame, anchor and position makes the ship look and sit exactly like the play
			// character at the moment the game ended.
			CCSprite ship = new CCSprite(character.displayedFrame());
			ship.setAnchorPoint(character.getAnchorPoint());
			ship.setPosition(character.getPosition());
			addChild(ship, TAG_SHIP, TAG_SHIP);
		}
	}

	/**
	 * ETを初期化
	 */
	private void initEt() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		String file = "clear/ufo_et_" + characterDef.getId() + ".png";
		CCSprite et = new CCSprite(file);
		et.setAnchorPoint(0.5f, 0f);
		// With the bottom-centre anchor, the sprite's top lands posY below the window top; e.g.
		// window 480 high, posY 100, sprite 60 high gives y 320, top at 380.
		et.setPosition(winSize.width / 2, winSize.height - characterDef.getPosY() - et.getContentSize().height);
		addChild(et, TAG_ET, TAG_ET);
	}

	/**
	 * 下に移動アクションを起動
	 * @param callbackTarget
	 * @param callbackSelector
	 */
	public void runMoveDownAction(Object callbackTarget, String callbackSelector) {
		// 下に移動
		CCAction move = getMoveDownAction();
		// コールバックを呼び出し
		CCCallFunc callback1 = CCCallFunc.action(this, "moveDownCallback");
		// The caller's callback and the review run right after moveDownCallback has started the up
		// move, not after the up move ends.
		CCCallFunc callback2 = CCCallFunc.action(callbackTarget, callbackSelector);
		// レビュー
		CCCallFunc callback3 = CCCallFunc.action(this, "reviewCallback");
		// The cast holds because every move builder returns a CCEaseInOut or a CCSequence.
		runAction(CCSequence.actions((CCFiniteTimeAction) move, callback1, callback2, callback3));

		// etの目が取れるアクションを行う
		if (this.result == RESULT_TRY_AGAIN) {
			// Added as the down move starts; moveDownCallback's removeAllChildren clears it again
			// once the down move finishes.
			addEtMaskEyeOff();
		}
	}

	/**
	 * 下に移動アクションを取得
	 * @return
	 */
	private CCAction getMoveDownAction() {
		CCAction move = null;
		switch (result) {
			case RESULT_EXCELLENT: move = getMoveDownActionResultExcellent(); break;
			// Great jumps 20 up in 0.05 s, then moves by the difference between the world position
			// and that position minus 65, always (0, -65), over 0.6 s at ease rate 3, ending 45
			// below its start.
			case RESULT_GREAT: move = getMoveDownActionResultGreat(); break;
			// TryAgain uses the same 20 jump and 65 drop but faster, 0.4 s at ease rate 4, also
			// ending 45 lower.
			case RESULT_TRY_AGAIN: move = getMoveDownActionResultTryAgain(); break;
		}
		return move;
	}

	public void moveDownCallback(){
		// etの子ノードを削除
		CCNode et = getChildByTag(TAG_ET);
		if(et != null){
			// Clearing every ET child drops any eye mask left from the down phase before the up
			// phase adds its own.
			et.removeAllChildren(true);
		}
		runMoveUpAction();
	}

	public void reviewCallback(){
		// 失敗以外の場合
		if(result != GameCompleteSpaceShip.RESULT_TRY_AGAIN){
			// レビューを出すタイミングの場合
			if(ReviewManager.getInstance().isReviewTiming()){
				// Failures never reach the review dialog; other results show it only when
				// ReviewManager reports that it is time.
				ReviewManager.getInstance().showDialog();
			}
		}
	}

	/**
	 * 下に移動アクションを取得（最高評価）
	 * @return
	 */
	private CCAction getMoveDownActionResultExcellent() {
		// 移動
		CCMoveBy mby = CCMoveBy.action(0.8f, CGPoint.ccp(0, -40));
		// イーズなアクション
		CCEaseInOut action = CCEaseInOut.action(mby, 3);
		// Excellent simply sinks 40 over 0.8 s, eased in and out at rate 3.
		return action;
	}

	/**
	 * 下に移動アクションを取得（高評価）
	 * @return
	 */
	private CCAction getMoveDownActionResultGreat() {
		// Shipノードを取得
		CCNode ship = getChildByTag(TAG_SHIP);

		// 上に力を溜める
		CCMoveBy moveUp = CCMoveBy.action(0.05f, CGPoint.ccp(0, 20));

		// シップの座標系をWorld座標系に変換
		CGPoint oldShipPos = ship.getParent().convertToWorldSpace(ship.getPosition());
		// 移動後の座標を計算
		CGPoint newShipPos = CGPoint.ccp(oldShipPos.x, oldShipPos.y - 65);

		// 移動差分を取得
		CGPoint diff = CGPoint.ccpSub(newShipPos, oldShipPos);

		// 移動
		CCMoveBy mby = CCMoveBy.action(0.6f, diff);

		// イーズなアクション
		CCEaseInOut act = CCEaseInOut.action(mby, 3);

		// アクションを繋げる
		return CCSequence.actions(moveUp, act);
	}

	/**
	 * 下に移動アクションを取得（失敗）
	 * @return
	 */
	private CCAction getMoveDownActionResultTryAgain() {
		// Shipノードを取得
		CCNode ship = getChildByTag(TAG_SHIP);

		// 上に力を溜める
		CCMoveBy moveUp = CCMoveBy.action(0.05f, CGPoint.ccp(0, 20));

		// シップの座標系をWorld座標系に変換
		CGPoint oldShipPos = ship.getParent().convertToWorldSpace(ship.getPosition());
		// 移動後の座標を計算
		CGPoint newShipPos = CGPoint.ccp(oldShipPos.x, oldShipPos.y - 65);

		// 移動差分を取得
		CGPoint diff = CGPoint.ccpSub(newShipPos, oldShipPos);

		// 移動
		CCMoveBy mby = CCMoveBy.action(0.4f, diff);

		// イーズなアクション
		CCEaseInOut act = CCEaseInOut.action(mby, 4);

		// アクションを繋げる
		return CCSequence.actions(moveUp, act);
	}

	/**
	 * 上に移動アクションを起動
	 */
	private void runMoveUpAction() {

		// 上に移動
		CCAction move = getMoveUpAction();

		// コールバックを呼び出し
		CCCallFunc callback = CCCallFunc.action(this, "moveUpCallback");

		// Runs on this node like the down move, so ship and ET rise together; moveUpCallback fires
		// only after the whole up move has finished.
		runAction(CCSequence.actions((CCFiniteTimeAction) move, callback));
	}

	/**
	 * 上に移動アクションを取得
	 * @return
	 */
	private CCAction getMoveUpAction() {
		CCAction move = null;
		switch (result) {
			case RESULT_EXCELLENT: move = getMoveUpActionResultExcellent(); break;
			// Great rises 85 over 0.65 s at rate 4, shows the eye-off mask, sinks 20 over 0.3 s,
			// then removes the mask; the mask steps look up the ET child.
			case RESULT_GREAT: move = getMoveUpActionResultGreat(); break;
			// TryAgain rises 85 over 0.4 s at rate 5, shows the eye-off mask, drops 30, bobs up
			// and down 30 twice in 0.32 s, then swaps in the eye-over mask; net rise is 55, so the
			// node ends 10 above where the down move began.
			case RESULT_TRY_AGAIN: move = getMoveUpActionResultTryAgain(); break;
		}
		return move;
	}

	/**
	 * 上に移動アクションコールバック（失敗時）
	 */
	public void moveUpCallback() {
		// 評価が失敗時のみ実行
		if (this.result == RESULT_TRY_AGAIN) {
			// 鳴き声
			String key = "";
			String charID = GamePlayManager.getInstance().getSelectCharacterID();
			// The character ID is matched ignoring case to pick the matching sad sound.
			if (charID.equalsIgnoreCase("char001")) {
				key = DefinedSound.SOUND_EFFECT_CHARACTER_SAD_CHAR001;
			} else if (charID.equalsIgnoreCase("char002")) {
				key = DefinedSound.SOUND_EFFECT_CHARACTER_SAD_CHAR002;
			} else if (charID.equalsIgnoreCase("char003")) {
				key = DefinedSound.SOUND_EFFECT_CHARACTER_SAD_CHAR003;
			} else if (charID.equalsIgnoreCase("char004")) {
				key = DefinedSound.SOUND_EFFECT_CHARACTER_SAD_CHAR004;
			}
			GamePlayManager.getInstance().playEffect(key);

			// shipが回転
			CCRotateBy rotate = CCRotateBy.action(0.2f, -5f);
			CCNode ship = getChildByTag(TAG_SHIP);
			// The ship tilts 5 degrees counter-clockwise in 0.2 s, since positive angles in
			// cocos2d turn clockwise.
			ship.runAction(rotate);

			// etもシップにあわせて回転
			CCRotateBy etr1 = CCRotateBy.action(0.1f, 3f);
			CCRotateBy etr2 = CCRotateBy.action(0.1f, -20f);
			CCNode et = getChildByTag(TAG_ET);
			// The ET turns 3 degrees one way, then 20 back, 17 net, within the same 0.2 s, so it
			// leans further than the ship.
			et.runAction(CCSequence.actions(etr1, etr2));
		}
	}

	/**
	 * 上に移動アクションを取得（最高評価）
	 * @return
	 */
	private CCAction getMoveUpActionResultExcellent() {
		// The target is the window height plus the ship height in world space, so the diff lifts
		// the ship off screen wherever the down move left it; e.g. window 480, ship 50 high at
		// world y 200 gives diff (0, 330) over 1 s at rate 4.
		CGSize winSize = CCDirector.sharedDirector().winSize();

		// Shipノードを取得
		CCNode ship = getChildByTag(TAG_SHIP);

		// シップの座標系をWorld座標系に変換
		CGPoint oldShipPos = ship.getParent().convertToWorldSpace(ship.getPosition());
		// 画面上にリセットする座標を計算
		CGPoint newShipPos = CGPoint.ccp(oldShipPos.x, winSize.height
				+ ship.getContentSize().height);

		// 離れた距離を計算
		CGPoint diff = CGPoint.ccpSub(newShipPos, oldShipPos);

		// 移動
		CCMoveBy mby = CCMoveBy.action(1f, diff);

		// イーズインアウトなアクション
		CCEaseInOut action = CCEaseInOut.action(mby, 4);

		return action;
	}

	/**
	 * 上に移動アクションを取得（高評価）
	 * @return
	 */
	private CCAction getMoveUpActionResultGreat() {

		// Shipノードを取得
		CCNode ship = getChildByTag(TAG_SHIP);

		// Worldノードでの座標を取得
		CGPoint oldShipPos = ship.getParent().convertToWorldSpace(ship.getPosition());

		// 上に85移動した座標を計算
		CGPoint newShipPos = CGPoint.ccp(oldShipPos.x, oldShipPos.y + 85);

		// 離れた距離を計算
		CGPoint diff = CGPoint.ccpSub(newShipPos, oldShipPos);

		// 移動
		CCMoveBy mby = CCMoveBy.action(0.65f, diff);

		// イーズインアウトなアクション
		CCEaseInOut act = CCEaseInOut.action(mby, 4);

		// 目をとる
		CCCallFunc addEyeOff = CCCallFunc.action(this, "addEtMaskEyeOff");
		// 目を消す
		CCCallFunc removeEyeoff = CCCallFunc.action(this, "removeEtMaskEyeOff");

		// 下げる
		CCMoveBy moveDown = CCMoveBy.action(0.3f, CGPoint.ccp(0, -20));

		// アクションを繋ぐ
		return CCSequence.actions(act, addEyeOff, moveDown, removeEyeoff);
	}

	/**
	 * 上に移動アクションを取得（失敗）
	 * @return
	 */
	private CCAction getMoveUpActionResultTryAgain() {

		// Shipノードを取得
		CCNode ship = getChildByTag(TAG_SHIP);

		// Worldノードでの座標を取得
		CGPoint oldShipPos = ship.getParent().convertToWorldSpace(ship.getPosition());

		// 上に85移動した座標を計算
		CGPoint newShipPos = CGPoint.ccp(oldShipPos.x, oldShipPos.y + 85);

		// 離れた距離を計算
		CGPoint diff = CGPoint.ccpSub(newShipPos, oldShipPos);

		// 移動
		CCMoveBy mby = CCMoveBy.action(0.4f, diff);

		// イーズインアウトなアクション
		CCEaseInOut act = CCEaseInOut.action(mby, 5);

		// 目をとる
		CCCallFunc addEyeOff = CCCallFunc.action(this, "addEtMaskEyeOff");
		// 目を消す
		CCCallFunc removeEyeoff = CCCallFunc.action(this, "removeEtMaskEyeOff");
		// 失意アニメーション用の目を表示
		CCCallFunc addEyeOver = CCCallFunc.action(this, "addEtMaskEyeOver");

		// 下げる
		CCMoveBy moveDown = CCMoveBy.action(0.08f, CGPoint.ccp(0, -30));

		// 上げる
		CCMoveBy moveUpEye1 = CCMoveBy.action(0.08f, CGPoint.ccp(0, 30));

		// 下げる
		CCMoveBy moveDownEye1 = CCMoveBy.action(0.08f, CGPoint.ccp(0, -30));

		// アクションリピート繰り返し２
		CCRepeat moveUpDownEye1 = CCRepeat.action(CCSequence.actions(moveUpEye1, moveDownEye1), 2);

		// アクションを繋ぐ
		return CCSequence.actions(act
				, addEyeOff, moveDown
				, moveUpDownEye1
				, removeEyeoff
				, addEyeOver);
	}

	/**
	 * etのマスク目なしを追加
	 * @return
	 */
	public CCSprite addEtMaskEyeOff() {
		// etを取得
		CCNode et = getChildByTag(TAG_ET);
		// etのサイズを取得
		final CGSize s = et.getContentSize();

		// 目 displayオブジェクトを生成
		String file = "clear/ufo_eye_off_" + characterDef.getId() + ".png";
		final CCSprite eye = new CCSprite(file);
		eye.setAnchorPoint(0.5f, 0.5f);
		// eyePos is measured down from the ET image's top-left, so y is flipped; e.g. ET 120 high,
		// eye (40, 30) gives local (40, 90).
		eye.setPosition(characterDef.getEyePos().x, s.height - characterDef.getEyePos().y);
		// Z order and tag are both 11, so this mask draws below the eye-over mask at 12.
		et.addChild(eye, TAG_ET_MASK_EYE_OFF, TAG_ET_MASK_EYE_OFF);
		return eye;
	}

	/**
	 * eye off マークを削除する
	 */
	public void removeEtMaskEyeOff() {
		CCNode et = getChildByTag(TAG_ET);
		// Checking first keeps the call harmless when moveDownCallback has already cleared the
		// mask.
		if (et.getChildByTag(TAG_ET_MASK_EYE_OFF) != null) {
			et.removeChildByTag(TAG_ET_MASK_EYE_OFF, true);
		}
	}

	/**
	 * etのマスク目（失意）を追加
	 * @return
	 */
	public CCSprite addEtMaskEyeOver() {
		// etを取得
		CCNode et = getChildByTag(TAG_ET);
		// etのサイズを取得
		final CGSize s = et.getContentSize();

		// 目 displayオブジェクトを生成
		String file = "clear/ufo_eye_over_" + characterDef.getId() + ".png";
		final CCSprite eye = new CCSprite(file);
		eye.setAnchorPoint(0.5f, 0.5f);
		eye.setPosition(characterDef.getEyePos().x, s.height - characterDef.getEyePos().y);
		// The up sequence never removes this mask, so the sad eyes stay once the animation ends.
		et.addChild(eye, TAG_ET_MASK_EYE_OVER, TAG_ET_MASK_EYE_OVER);

		return eye;
	}

	/**
	 * Removes the eye-over mask only when present; like the other mask methods, it needs the ET
	 * child.
	 */
	public void removeEtMaskEyeOver() {
		CCNode et = getChildByTag(TAG_ET);
		if (et.getChildByTag(TAG_ET_MASK_EYE_OVER) != null) {
			et.removeChildByTag(TAG_ET_MASK_EYE_OVER, true);
		}
	}

}
