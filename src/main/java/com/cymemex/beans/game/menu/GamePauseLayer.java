/*
 * Pause menu with four stacked image buttons and a sound toggle. initButton builds the buttons
 * top-down from a fixed offset and derives each pressed image by swapping "nor" for "press" in the
 * normal file name. onClick acts on the sender's tag to resume, retry, or stop the game and leave
 * for the main menu or stage select, showing an interstitial ad first when leaving; the layer then
 * removes itself. The sound button flips the stored "soundEffect" preference, which defaults to
 * true, mutes the audio manager to match and swaps its own images through setSoundImage.
 */
package com.cymemex.beans.game.menu;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.cymemex.beans.common.MenuLayer;
import com.cymemex.beans.define.DefinedSound;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.game.GameScene;
import com.cymemex.beans.mainMenu.MainMenuScene;
import com.cymemex.beans.stageSelect.StageSelectScene;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;
import com.cymemex.template.audio.AudioClipManager;
import com.cymemex.template.utils.SharedPreferencesWrapper;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class GamePauseLayer extends MenuLayer {

	private final int TAG_BUTTON_CONTINUE = 100;
	private final int TAG_BUTTON_MAIN = 101;
	private final int TAG_BUTTON_RETRY = 102;
	private final int TAG_BUTTON_ANOTHER_LEVEL = 103;
	private final int TAG_BUTTON_SOUND = 104;

	public GamePauseLayer() {
		initButton();
	}

	private void initButton() {
		int[] tags = {
				TAG_BUTTON_CONTINUE,
				TAG_BUTTON_MAIN,
				TAG_BUTTON_RETRY,
				TAG_BUTTON_ANOTHER_LEVEL,
		};

		String[] files = {
				"play_btn_p_continue_nor.png",
				"play_btn_p_main_nor.png",
				"play_btn_p_retry_nor.png",
				"play_btn_p_stage_nor.png",
		};

		CGSize winSize = CCDirector.sharedDirector().winSize();
		// The y offset is measured down from the window top; each button moves the next one down
		// by its height plus the margin, so with 80-high buttons the centers fall at height−103,
		// −207, −311 and −415.
		CGPoint offset = CGPoint.ccp(400, 103);
		float margin = 24;

		for (int i = 0; i < tags.length; i++) {
			String normalFile = "play/" + files[i];
			// String.replace changes every "nor" in the path, so this only works while "nor"
			// appears solely in the state suffix, as it does in each of these names.
			String selectedFile = normalFile.replace("nor", "press");

			FGButtonImageFile button = new FGButtonImageFile(normalFile, selectedFile, this, "onClick");
			button.setTag(tags[i]);
			button.setAnchorPoint(0.5f, 0.5f);
			button.setPosition(offset.x, winSize.height - offset.y);
			addChild(button);

			offset.y += button.getContentSize().height + margin;
		}
		
		initSoundButton();
	}
	
	private void initSoundButton() {
		CGSize winSize = CCDirector.sharedDirector().winSize();
		
		String normalFile = "play/play_btn_p_sound_on_nor.png";
		String selectedFile = normalFile.replace("nor", "press");

		FGButtonImageFile button = new FGButtonImageFile(normalFile, selectedFile, this, "onClickSound");
		button.setTag(TAG_BUTTON_SOUND);
		button.setAnchorPoint(0, 1.0f);
		// Placed by its upper-left corner at fixed coordinates, 402 below the window top.
		button.setPosition(670, winSize.height - 402);
		addChild(button);

		Activity a = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(a);
		boolean isSoundEffectOn = sp.getBoolean("soundEffect", true);

		// Must run after addChild, since setSoundImage finds the button by its tag.
		this.setSoundImage(isSoundEffectOn);
	}
	
	public void onClick(Object sender) {
		
		GamePlayManager.getInstance().playEffect(DefinedSound.SOUND_EFFECT_BUTTON_CLICK);
		
		CCNode node = (CCNode) sender;
		// Only the four menu buttons route here; any other tag skips the switch but still closes
		// the layer.
		switch (node.getTag()) {
		case TAG_BUTTON_CONTINUE:
			GamePlayManager.getInstance().resumeGame();
			break;
		case TAG_BUTTON_MAIN:
			Chartboost.sharedChartboost().showInterstitial();
			GamePlayManager.getInstance().stopGame();
			// Both exits stop the game before replacing the scene with a 0.3 s fade through black.
			CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.3f, new MainMenuScene(), ccColor3B.ccBLACK));
			break;
		case TAG_BUTTON_RETRY:
			GamePlayManager.getInstance().resumeGame();
			GameScene.getInstance().restart();
			break;
		case TAG_BUTTON_ANOTHER_LEVEL:
			Chartboost.sharedChartboost().showInterstitial();
			GamePlayManager.getInstance().stopGame();
			CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.3f, new StageSelectScene(), ccColor3B.ccBLACK));
			break;
		}
		
		// Runs after every branch, so the pause menu is gone whether play resumes, restarts or the
		// scene is being replaced.
		this.removeSelf();
	}
	
	public void onClickSound(Object sender) {

		Activity a = CCDirector.sharedDirector().getActivity();
		SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(a);
		boolean isSoundEffectOn = sp.getBoolean("soundEffect", true);
		// Stores the negated value: if the preference read true, it writes false, mutes the audio
		// manager, and shows the "off" images.
		sp.putBoolean("soundEffect", ! isSoundEffectOn);

		AudioClipManager audioMgr = AudioClipManager.getInstance();
		audioMgr.setMute(isSoundEffectOn);

		this.setSoundImage(! isSoundEffectOn);
	}
	
	private void setSoundImage(boolean isSoundEffectOn) {

		String normalFile;
		if (isSoundEffectOn) {
			normalFile = "play/play_btn_p_sound_on_nor.png";
		} else {
			normalFile = "play/play_btn_p_sound_off_nor.png";
		}

		String selectedFile = normalFile.replace("nor", "press");

		FGButtonImageFile button = (FGButtonImageFile) this.getChildByTag(TAG_BUTTON_SOUND);
		button.setNormalFile(normalFile);
		button.setSelectedFile(selectedFile);
		// Updates both stored state images and the one currently shown, so the new state appears
		// at once.
		button.setImageFile(normalFile);
	}

}
