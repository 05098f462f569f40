/*
 * Builds and runs the in-game scene as one shared instance: gameStart records the stage in
 * GamePlayManager. It then either switches the director to this scene or, when the scene is
 * already running, rebuilds its children directly. onEnter and initChildren stack the layers in a
 * fixed order: background 0, play 50, item balloons 99, buttons 100 and 101, tutorial 150, pause
 * 200, loading 201 and completion on top. The retry path swaps only the play, balloon, tutorial
 * and completion layers under a white fade, and keeps the background and buttons. onExit tears
 * everything down and turns back on the background music that onEnter stopped.
 */
package com.cymemex.beans.game;

import com.cymemex.beans.define.Define;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.complete.GameCompleteLayer;
import com.cymemex.beans.game.item.ItemBallonLayer;
import com.cymemex.beans.game.menu.GameLoadingLayer;
import com.cymemex.beans.game.menu.GamePauseLayer;
import com.cymemex.beans.svg.ObjectCreateDef;
import com.cymemex.beans.tutorial.TutorialLayer;
import com.cymemex.cocos2d.nodes.FGButton;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;

import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

public class GameScene extends CCScene {
	// -----------------------------------------------------------------
	// 멤버 변수(static)
	// -----------------------------------------------------------------
	private static GameScene instance;
	/**
	 * Tag values double as z-orders in addChild, so changing a tag also changes which layer draws
	 * above which.
	 */
	public static final int TAG_LAYER_BACKGROUND = 0;
	private final int TAG_BUTTON_PAUSE = 100;
	private final int TAG_BUTTON_RETRY = 101;
	public static final int TAG_LAYER_GAME = 50;
	private final int TAG_LAYER_TUTORIAL = 150;
	public static final int TAG_LAYER_BALLON = 99;
	private final int TAG_LAYER_PAUSE = 200;
	private final int TAG_LAYER_LOADING = 201;
	/**
	 * The completion layer is added with z-order Integer.MAX_VALUE rather than this value, so only
	 * the tag uses 202.
	 */
	private static final int TAG_LAYER_COMPLETE = 202;

	/**
	 * Lazily creates the single scene; gameStart depends on comparing this instance with the
	 * director's running scene.
	 */
	public static GameScene getInstance() {
		if (instance == null) {
			instance = new GameScene();
		}
		return instance;
	}

	// -----------------------------------------------------------------
	// 멤버 변수
	// -----------------------------------------------------------------
	private final String[] spriteFrameList = {
		"play/raiser.plist",
	};
	// -----------------------------------------------------------------
	// 멤버 함수 - constructor
	// -----------------------------------------------------------------
	private GameScene() {
	}
	
	public void gameStart(int stage) {
		GamePlayManager.getInstance().setCurrStageInfo(stage);
		
		// On first entry replaceScene leads to onEnter, which builds the children; when the scene
		// is already running onEnter does not fire again, so the layers are rebuilt here for the
		// newly set stage.
		if (CCDirector.sharedDirector().getRunningScene() != this) {
			CCDirector.sharedDirector().replaceScene(this);
		} else {
			initChildren();
		}
	}
	
	@Override
	public void onEnter() {
		super.onEnter();

		// 이미지 프레임 로드
		preLoadSpriteFrame();

		// Frames are cached first so they are available before any child is built.
		initChildren();
		
		// 배경음 끄기
		GamePlayManager.getInstance().stopBackground();
	}

	@Override
	public void onExit() {
		// 모든 자식 제거
		removeAllChildren(true);

		// 이미지 프레임 제거
		removeSpriteFrame();

		// Children are removed before super.onExit, and frames leave the cache only after the
		// nodes are gone.
		super.onExit();

		// 배경음 켜기
		GamePlayManager.getInstance().playBackground();
	}

	private void preLoadSpriteFrame() {
		for (String spritePlistFile : spriteFrameList) {
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(spritePlistFile);
		}
	}

	private void removeSpriteFrame() {
		for (String spritePlistFile : spriteFrameList) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrame(spritePlistFile);
		}
	}

	private void initChildren() {
		// Clears the previous stage's nodes, including any pause layer, so repeated gameStart
		// calls do not stack layers.
		this.removeAllChildren(true);
		
		GameLoadingLayer loadingLayer = new GameLoadingLayer();
		// The loading layer sits at z-order 201, above the pause layer and below the completion
		// layer; its open action runs only after every other layer is in place.
		this.addChild(loadingLayer, TAG_LAYER_LOADING, TAG_LAYER_LOADING);

		// 배경
		initBackground();

		// 플레이 레이어
		initGamePlayLayer();
		
		// 메뉴 버튼
		initButton();
		
		// 아이템 풍선
		initItemLayer();

		// 튜토리얼
		initTutorialLayer();

		// 완료
		initGameCompleteLayer();

		loadingLayer.runOpenAction();
	}

	private void initBackground() {
		final CGSize winSize = CCDirector.sharedDirector().winSize();
		final int stage = GamePlayManager.getInstance().getCurrStageInfo().getStage();
		// Picks one background per ten stages, capped at ten: stage 1 gives background01, stage 25
		// gives 24/10+1 = 3 (background03), and stage 150 gives 15, which is clamped to
		// background10.
		final int num = Math.min((stage - 1) / 10 + 1, 10);
		final String file = String.format("play/background%02d.png", num);
		final CCSprite bg = new CCSprite(file);
		bg.setAnchorPoint(CGPoint.zero());
		bg.setPosition(CGPoint.zero());
		addChild(bg, TAG_LAYER_BACKGROUND, TAG_LAYER_BACKGROUND);
		
		final CCSprite stageLabelBg = new CCSprite("play/play_stage_bar.png");
		stageLabelBg.setAnchorPoint(0.5f, 1.0f);
		stageLabelBg.setPosition(winSize.width / 2, winSize.height);
		// The bar is a child of the background sprite, so it goes away with the background; its
		// top edge sits at the window top, centered.
		bg.addChild(stageLabelBg);
		
		final int stageNum = GamePlayManager.getInstance().getCurrStageInfo().getStage();
		// The label is sized to the bar's content size and centered inside it.
		final CCLabel stageLabel = CCLabel.makeLabel("Level " + stageNum, stageLabelBg.getContentSize(), CCLabel.TextAlignment.CENTER, "font/Cookies.ttf", 24);
		stageLabel.setColor(ccColor3B.ccWHITE);
		stageLabel.setAnchorPoint(0.5f, 0.5f);
		stageLabel.setPosition(stageLabelBg.getContentSize().width / 2, stageLabelBg.getContentSize().height / 2);
		stageLabelBg.addChild(stageLabel);		
	}

	private void initGamePlayLayer() {
		// The play layer is a shared instance, so the same object is re-added each time after
		// removeAllChildren or removeChildByTag has detached it.
		final GamePlayLayer layer = GamePlayLayer.getInstance();
		addChild(layer, TAG_LAYER_GAME, TAG_LAYER_GAME);
	}

	private void initItemLayer() {
		final ItemBallonLayer layer = new ItemBallonLayer();
		// Starts hidden at z-order 99, between the play layer and the buttons.
		layer.setVisible(false);
		addChild(layer, TAG_LAYER_BALLON, TAG_LAYER_BALLON);
	}

	private void initTutorialLayer() {
		final StageInfo stageInfo = GamePlayManager.getInstance().getCurrStageInfo();
		// Non-tutorial stages get no tutorial layer, so getTutorialLayer then finds no child with
		// that tag.
		if (stageInfo.isTutorialStage() == false) {
			return;
		}
		final ArrayList<ObjectCreateDef> defList = stageInfo.getObjectDefList();
		TutorialLayer layer = new TutorialLayer();
		addChild(layer, TAG_LAYER_TUTORIAL, TAG_LAYER_TUTORIAL);
		// 튜토리얼 오브젝트(6)만 등록
		for (ObjectCreateDef def : defList) {
			if (def.objectType == Define.OBJECT_TYPE_TUTORIAL) {
				layer.addTutorialDef(def);
			}
		}
	}

	private void initGameCompleteLayer() {
		final GameCompleteLayer layer = new GameCompleteLayer();
		layer.setVisible(false);
		// The tag is set separately because addChild gets Integer.MAX_VALUE as z-order, which
		// draws this layer above every other child, the pause layer included.
		layer.setTag(TAG_LAYER_COMPLETE);
		addChild(layer, Integer.MAX_VALUE);
	}

	private void initButton() {
		CGSize winSize = CCDirector.sharedDirector().winSize();

		// Both buttons share onClick and are told apart by tag; each is anchored at its top-left
		// corner, 4 units below the window top, at x 6 and x 82.
		FGButtonImageFile button = new FGButtonImageFile("play/play_btn_pause_nor.png", "play/play_btn_pause_press.png", this, "onClick");
		button.setAnchorPoint(0.0f, 1.0f);
		button.setPosition(6, winSize.height - 4);
		button.setTag(TAG_BUTTON_PAUSE);
		this.addChild(button, TAG_BUTTON_PAUSE);

		button = new FGButtonImageFile("play/play_btn_retry_nor.png", "play/play_btn_retry_press.png", this, "onClick");
		button.setAnchorPoint(0.0f, 1.0f);
		button.setPosition(82, winSize.height - 4);
		button.setTag(TAG_BUTTON_RETRY);
		this.addChild(button, TAG_BUTTON_RETRY);
	}

	/**
	 * Plays the click sound for every button, then dispatches on tag; an unknown tag gets only the
	 * sound.
	 */
	public void onClick(Object sender) {
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
		FGButton n = (FGButton) sender;
		switch (n.getTag()) {
		case TAG_BUTTON_PAUSE:
			onClickPause();
			break;
		case TAG_BUTTON_RETRY:
			restart();
			break;
		default:
		}
	}
	
	public void onClickPause() {
		// Pausing is refused while already paused or once the completion layer shows, so at most
		// one pause layer is added per pause.
		if (GamePlayManager.getInstance().isPause() == false && this.getGameCompleteLayer().getVisible() == false) {
			GamePlayManager.getInstance().pauseGame();
			GamePauseLayer layer = new GamePauseLayer();
			layer.setTag(TAG_LAYER_PAUSE);
			// Z-order 200 puts the pause menu above the buttons and tutorial but below the loading
			// and completion layers.
			this.addChild(layer, TAG_LAYER_PAUSE);
		}
	}
	
	/**
	 * Assumes both buttons exist, which holds only after initChildren has run.
	 */
	public void setButtonVisible(boolean visible) {
		CCNode pause = this.getChildByTag(TAG_BUTTON_PAUSE);
		CCNode retry = this.getChildByTag(TAG_BUTTON_RETRY);
		pause.setVisible(visible);
		retry.setVisible(visible);
	}

	public void restart() {
		// A white overlay that starts transparent, at the highest z-order so it covers every layer
		// during the swap.
		CCColorLayer layer = CCColorLayer.node(ccColor4B.ccc4(255, 255, 255, 255));
		layer.setOpacity(0);
		this.addChild(layer, Integer.MAX_VALUE);

		final CCFadeIn fade = CCFadeIn.action(0.15f);
		final CCCallFuncN callback = CCCallFuncN.action(this, "restartActionFadeInCallback");
		// After a 0.15-second fade-in, CCCallFuncN calls restartActionFadeInCallback by name with
		// the overlay as sender, so that method must keep its name and its public single-Object
		// signature.
		final CCSequence seq = CCSequence.actions(fade, callback);
		layer.runAction(seq);
	}

	public void restartActionFadeInCallback(Object sender) {
		CCColorLayer layer = (CCColorLayer) sender;
		// Opacity is forced to full so the rebuild below happens fully covered.
		layer.setOpacity(255);

		// The loading layer is hidden rather than run again, since this white fade replaces it on
		// restart.
		getLoadingLayer().setVisible(false);

		// Each layer is removed by tag and rebuilt for the current stage info, unchanged since
		// gameStart; the background and buttons stay in place.
		removeChildByTag(TAG_LAYER_GAME, true);
		initGamePlayLayer();

		removeChildByTag(TAG_LAYER_BALLON, true);
		initItemLayer();

		removeChildByTag(TAG_LAYER_TUTORIAL, true);
		initTutorialLayer();

		removeChildByTag(TAG_LAYER_COMPLETE, true);
		initGameCompleteLayer();

		setButtonVisible(true);

		FGButton pause = (FGButton) getChildByTag(TAG_BUTTON_PAUSE);
		FGButton retry = (FGButton) getChildByTag(TAG_BUTTON_RETRY);
		// The rebuilt layers were added after the buttons, so the buttons' touch layers are moved
		// back to the front of the touch dispatcher.
		pause.getTouchLayer().bringToFrontAtTouchDispatcher();
		retry.getTouchLayer().bringToFrontAtTouchDispatcher();

		final CCFadeOut fade = CCFadeOut.action(0.4f);
		final CCCallFuncN callbackDone = CCCallFuncN.action(this, "restartActionFadeOutCallback");
		final CCSequence seq = CCSequence.actions(fade, callbackDone);
		// Fades the overlay out over 0.4 seconds, then restartActionFadeOutCallback removes it.
		layer.runAction(seq);
	}

	public void restartActionFadeOutCallback(Object sender) {
		CCNode n = (CCNode) sender;
		n.removeSelf();

		// Play starts only after the overlay is gone, not when the layers are rebuilt.
		GamePlayLayer.getInstance().start();
	}
	
	public GameLoadingLayer getLoadingLayer() {
		// Each getter casts whatever child getChildByTag finds for its tag.
		return (GameLoadingLayer) getChildByTag(TAG_LAYER_LOADING);
	}
	
	public ItemBallonLayer getItemBallonLayer() {
		return (ItemBallonLayer) getChildByTag(TAG_LAYER_BALLON);
	}
	
	public GameCompleteLayer getGameCompleteLayer() {
		return (GameCompleteLayer) getChildByTag(TAG_LAYER_COMPLETE);
	}
	
	public TutorialLayer getTutorialLayer() {
		return (TutorialLayer) getChildByTag(TAG_LAYER_TUTORIAL);
	}
}
