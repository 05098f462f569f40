/*
 * Builds the main menu: background art, title, start and info buttons, a sound toggle, a shared
 * Facebook user label, and a character animation picked at random. The constructor order matters.
 * initButton adds the sound button before setSoundImage looks it up by tag, and the background is
 * added first so later z-0 children draw over it. Button presses come back through onClick and
 * onClickSound, which are named as strings in the button constructors. The sound setting is kept
 * in shared preferences under "soundEffect" and defaults to on. onClickSound flips it and keeps
 * the mute state, the music and the button image in step.
 */
package com.cymemex.beans.mainMenu;

import android.app.Activity;

import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.facebook.FacebookUserLabel;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.info.InfoScene;
import com.cymemex.beans.stageSelect.StageSelectScene;
import com.cymemex.cocos2d.nodes.FGButton;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;
import com.cymemex.template.CCBReader.CCBAnimationManager;
import com.cymemex.template.CCBReader.CCBReader;
import com.cymemex.template.audio.AudioClipManager;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class MainMenuScene extends CCScene {
	private final int TAG_BUTTON_START = 10;
	private final int TAG_BUTTON_INFO = 12;
	private final int TAG_BUTTON_SOUND = 13;
	private final int TAG_BUTTON_STAGE_TYPE = 14;
	private final int TAG_BUTTON_FACEBOOK = 15;
	private final int TAG_LABEL_FACEBOOK = 16;

	private final int TAG_SPRITE_ET = 5;
	private final int TAG_SPRITE_WELCOME = 6;

	public MainMenuScene() {
		initSprite();	//画面用の画像を初期化
		initButton();
		initEt();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Started here rather than in the constructor, so the music restarts each time this scene
		// enters the stage.
		GamePlayManager.getInstance().playBackground();	//音楽再生
	}

	/**
	 * 画面用の画像を初期化
	 */
	private void initSprite() {
		//キャラのマルチテクスチャを読み込み
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("char001.plist");
		// The frames go into the shared frame cache, which is a process-wide singleton and not
		// owned by this scene.
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("char002.plist");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("char003.plist");
		CGSize winSize = CCDirector.sharedDirector().winSize();

		//背景
		CCSprite bg = new CCSprite("main/main_bg.png");
		bg.setAnchorPoint(0.5f, 0.5f);
		bg.setPosition(winSize.width/2, winSize.height/2);
		addChild(bg);

		//タイトル
		CCSprite title = new CCSprite("main/main_title.png");
		title.setAnchorPoint(0.5f, 1.0f);
		title.setPosition(winSize.width/2, winSize.height);
		addChild(title);
		
		//自機説明文
		CCSprite word = new CCSprite("main/main_character_txt.png");
		word.setAnchorPoint(0.0f, 1.0f);
		word.setPosition(20, winSize.height - 244);
		// The second argument is the z-order, so this text draws above the z-0 background and
		// buttons.
		addChild(word, TAG_SPRITE_WELCOME);
	}
	
	/**
	 * 画面下にランダムなアニメーションをする自機を表示する
	 */
	private void initEt() {
		//自機のファイル名を決定
		String selectId = GamePlayManager.getInstance().getSelectCharacterID();
		String selectAni = getEtAnimationRandomName();
		// For example, character "char001" with "jump" gives "main_char001_jump.ccbi".
		String file = String.format("main_%s_%s.ccbi", selectId, selectAni);
		
		//表示、アニメーション開始
		CCNode ccb = CCBReader.nodeGraph(file);
		CGPoint pos = CGPoint.ccp(115, 80);
		if(GamePlayManager.getInstance().getSelectCharacterID().equals("char004")) {
			pos = CGPoint.ccp(240, 90);				//char004のみ位置が変わる
		}
		ccb.setPosition(pos);
		// Both z-order and tag are 5, so the character draws above the z-0 children but below the
		// z-6 text. The cast on the next line relies on the reader leaving its animation manager
		// in the node's user data.
		addChild(ccb, TAG_SPRITE_ET, TAG_SPRITE_ET);
		((CCBAnimationManager)ccb.getUserData()).runAnimationsForSequenceNamed(".ani");		
	}
	
	private String getEtAnimationRandomName() {
		// Math.random() is in [0,1), so i runs from 1 to 10: 1–3 gives eye (30%), 4–6 gives jump
		// (30%), and 7–10 gives fly (40%).
		int i = (int)(Math.random()*10)+1;
		if(i<=3) {
			return "eye";
		}
		else if(i<=6) {
			return "jump";
		}
		else {
			return "fly";
		}
	}

	/**
	 * ボタンを配置、登録
	 */
	private void initButton() {
		//TAG
		int[] tags = {TAG_BUTTON_START, TAG_BUTTON_INFO};
		//ファイル名
		String[] normalFiles = {
				"main_btn_start_nor.png", "main_btn_info_nor.png"
		};
		String[] selectedFiles = {
				"main_btn_start_press.png", "main_btn_info_press.png"
		};
		//座標(左上からの距離)
		CGPoint[] pos = {
				CGPoint.ccp(422, 202), CGPoint.ccp(608, 344)
		};

		CGSize winSize = CCDirector.sharedDirector().winSize();

		// The three arrays are indexed together, so each needs exactly one entry per tag.
		for(int i = 0; i < tags.length; ++i) {
			String normalFile = "main/" + normalFiles[i];
			String selectedFile = "main/" + selectedFiles[i];
			FGButtonImageFile button = new FGButtonImageFile(normalFile, selectedFile, this, "onClick");
			button.setTag(tags[i]);
			button.setAnchorPoint(0.0f, 1.0f);
			// Offsets are measured from the top-left but cocos2d's origin is bottom-left, hence
			// height minus y. With a 480-high window the start button's top-left corner lands at
			// (422, 278).
			button.setPosition(pos[i].x, winSize.height - pos[i].y);
			addChild(button);
		}
		
		this.initSoundButton();
		this.initFacebook();
	}
	
	/**
	 * サウンドON、OFFボタンを配置、登録
	 */
	private void initSoundButton(){
		//座標(左上からの距離)
		CGPoint pos = CGPoint.ccp(462, 344);
		//サウンドON、OFFボタン
		CGSize winSize = CCDirector.sharedDirector().winSize();
		String normalFile = "play/play_btn_p_sound_on_nor.png";			
		// Turns "..._on_nor.png" into "..._on_press.png".
		String selectedFile = normalFile.replace("nor", "press");

		FGButtonImageFile button = new FGButtonImageFile(normalFile, selectedFile, this, "onClickSound");
		button.setTag(TAG_BUTTON_SOUND);
		button.setAnchorPoint(0.0f, 1.0f);
		button.setPosition(pos.x, winSize.height - pos.y);
		addChild(button);
		//サウンドのON、OFFにより、ボタンの画像が変わる
		Activity activity = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(activity);
		boolean isSoundEffectOn = sp.getBoolean("soundEffect", true);
		// The button was created with the "on" image, so this call corrects it when the stored
		// setting is off. It must follow addChild, because setSoundImage finds the button by tag.
		this.setSoundImage(isSoundEffectOn);
	}

	public void initFacebook(){
		CGSize winSize = CCDirector.sharedDirector().winSize();					
		FacebookUserLabel facebookUserLabel = FacebookUserLabel.getInstace();
		facebookUserLabel.setAnchorPoint(0.0f, 0.0f);
		// The label's left edge sits 152 units left of screen center, and its bottom edge sits at
		// the bottom of the screen.
		float x = winSize.width/2 - 152;
		facebookUserLabel.setPosition(x, 0);
		addChild(facebookUserLabel);
	}
	
	/**
	 * ステージ選択画面または情報画面へ移行
	 * @param sender 押されたボタンFGButtonのオブジェクト
	 */
	public void onClick(Object sender) {
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
		FGButton btn = (FGButton)sender;
		// Disabling the button stops a second tap from queuing another scene replacement. Only the
		// start and info tags lead anywhere.
		btn.setEnabled(false);	//押されたボタンを無効にする
		switch(btn.getTag()) {
		case TAG_BUTTON_START:
			// The stage screen arrives with a 0.3 s fade through black; the info screen below is
			// swapped in with no transition.
			CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.3f, new StageSelectScene(), ccColor3B.ccBLACK));
			break;
		case TAG_BUTTON_INFO:
			CCDirector.sharedDirector().replaceScene(new InfoScene());
			break;
		}
	}
	
	/**
	 * サウンドのON/OFFを切り替える
	 * @param sender 押されたボタンFGButtonのオブジェクト
	 */
	public void onClickSound(Object sender) {
		/**
		 * 保存されている設定からサウンドが｢on｣｢off｣どちらなのか取得 
		 * サウンドが｢on｣(デフォルト)の場合はtrue、｢off｣の場合はfalse
		 */
		Activity activity = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(activity);
		boolean isSoundEffectOn = sp.getBoolean("soundEffect", true);
		
		//保存されているサウンドがonなら、off。offなら、onに変更
		sp.putBoolean("soundEffect", !isSoundEffectOn);
		AudioClipManager audioMgr = AudioClipManager.getInstance();
		// Every step uses the old value. For example, stored true becomes stored false, the audio
		// is muted, the "off" images are shown and the background music stops.
		audioMgr.setMute(isSoundEffectOn);
		this.setSoundImage(!isSoundEffectOn);
		if (isSoundEffectOn) {
			GamePlayManager.getInstance().stopBackground();
		} else {
			GamePlayManager.getInstance().playBackground();
		}
	}
	
	/**
	 * ON/OFF状態を表すために画像変更
	 * @param isSoundEffectOn ON状態か否か
	 */
	private void setSoundImage(boolean isSoundEffectOn){
		String normalFile;
		String selectedFile;
		//サウンドが｢on｣にセットされている場合は、ONのボタンイメージ
		if (isSoundEffectOn) {
			normalFile = "play/play_btn_p_sound_on_nor.png";
			selectedFile = normalFile.replace("nor", "press");
		//サウンドが｢off｣にセットされている場合は、OFFのボタンイメージ						
		}
		else{
			normalFile = "play/play_btn_p_sound_off_nor.png";
			selectedFile = normalFile.replace("nor", "press");
		}
		// The normal, pressed and currently shown images are all replaced, so the change is
		// visible at once rather than only after the next press.
		FGButtonImageFile button = (FGButtonImageFile)this.getChildByTag(TAG_BUTTON_SOUND);
		button.setNormalFile(normalFile);
		button.setSelectedFile(selectedFile);
		button.setImageFile(normalFile);
	}
}
