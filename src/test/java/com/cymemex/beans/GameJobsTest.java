/*
 * Drives the game from launch through start-up and the main menu using GameDriver, checking
 * scenes, first-run preferences, sound and the Info and stage-select screens. Each test starts a
 * fresh driver and advances simulated time with waitFor, then finds nodes in the running scene by
 * tag. Scenes are checked only after enough seconds have passed for each transition. toMainMenu,
 * pose and playing are shared helpers, and playing reads the driver's MediaPlayer list.
 */
package com.cymemex.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cymemex.alienjaya.R;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.info.InfoScene;
import com.cymemex.beans.logo.LogoScene;
import com.cymemex.beans.mainMenu.MainMenuScene;
import com.cymemex.beans.stageSelect.StageSelectScene;
import com.cymemex.template.utils.SharedPreferencesWrapper;

/** The program's jobs, each through the game as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
	/**
	 * Five simulated seconds gets past the logo, which the start-up test shows is still up at
	 * three seconds and gone by five.
	 */
	private static GameDriver toMainMenu() {
		GameDriver game = GameDriver.start();
		game.waitFor(5);
		assertTrue(game.scene() instanceof MainMenuScene);
		return game;
	}

	private static String pose(CCNode n) {
		CCSprite s = (CCSprite) n;
		// Joins position, rotation, scale, opacity and the displayed frame's rect into one string,
		// so a change in any of them, including a frame swap, makes two poses unequal.
		return s.getPosition() + " " + s.getRotation() + " " + s.getScale() + " " + s.getOpacity() + " " + s.displayedFrame().getRect();
	}

	private static boolean playing(GameDriver game) {
		// Returns true at the first player that is playing, and false for an empty list.
		for (android.media.MediaPlayer p : game.sounds) if (p.isPlaying()) return true;
		return false;
	}

	@Test
	public void startUpShowsTheLogoThenTheMainMenuWithFirstRunData() {
		GameDriver game = GameDriver.start();
		assertTrue(game.scene() instanceof LogoScene);
		// The first start shows a toast with the billing not-supported message.
		assertEquals(game.activity.getString(R.string.iab_msg_not_support), ShadowToast.getTextOfLatestToast());
		SharedPreferencesWrapper sp = SharedPreferencesWrapper.getInstance(game.activity);
		// First-run defaults are written before the logo ends: stage info exists for stage 10 but
		// not 11, and stage 80's star entry is stored as -1.
		assertEquals("char001", sp.getString("character"));
		assertEquals(1, sp.getInt("item"));
		assertNotNull(GamePlayManager.getInstance().getStageInfo(10));
		assertEquals(null, GamePlayManager.getInstance().getStageInfo(11));
		assertTrue(sp.getString("stageStarInfo").contains("\"80\":\"-1\""));
		// At 3 seconds the logo is still shown, and after 2 more (5 in total) the main menu is.
		game.waitFor(3);
		assertTrue(game.scene() instanceof LogoScene);
		game.waitFor(2);
		assertTrue(game.scene() instanceof MainMenuScene);
	}

	@Test
	public void mainMenuAnimatesTheCharacterTogglesSoundAndOpensInfoAndStageSelect() {
		GameDriver game = toMainMenu();
		// Tag 5 holds the character, and its first child is the sprite whose pose is compared.
		CCSprite character = (CCSprite) game.scene().getChildByTag(5).getChildren().get(0);
		String pose = pose(character);
		boolean moved = false;
		// Samples up to ten times at 0.2-second steps (two seconds at most) and stops at the first
		// differing pose. The sprite is looked up again on each step.
		for (int i = 0; i < 10 && !moved; i++) moved = !pose(game.waitFor(0.2f).scene().getChildByTag(5).getChildren().get(0)).equals(pose);
		assertTrue("the character is animated", moved);

		assertTrue(playing(game));
		// Tag 13 toggles sound: one tap stores soundEffect false and stops playback, and the next
		// stores true and resumes it. Each getBoolean default is the opposite of the expected
		// value, so a missing key fails the check.
		game.tap(game.scene().getChildByTag(13));
		assertFalse(SharedPreferencesWrapper.getInstance(game.activity).getBoolean("soundEffect", true));
		assertFalse(playing(game));
		game.tap(game.scene().getChildByTag(13));
		assertTrue(SharedPreferencesWrapper.getInstance(game.activity).getBoolean("soundEffect", false));
		assertTrue(playing(game));

		// Tag 12 opens the info scene. Tapping its panel at tag 0 replaces it with tag 1, and
		// tapping tag 1 brings tag 0 back.
		game.tap(game.scene().getChildByTag(12)).waitFor(0.5f);
		assertTrue(game.scene() instanceof InfoScene);
		CCSprite panel = (CCSprite) game.scene().getChildByTag(0);
		game.tap(panel).waitFor(0.5f);
		assertEquals(null, game.scene().getChildByTag(0));
		assertNotNull(game.scene().getChildByTag(1));
		game.tap(game.scene().getChildByTag(1)).waitFor(0.5f);
		assertNotNull(game.scene().getChildByTag(0));

		// A tap at (60, 50) returns to the main menu, where tag 10 opens stage select within one
		// second.
		game.tap(60, 50).waitFor(0.5f);
		assertTrue(game.scene() instanceof MainMenuScene);
		game.tap(game.scene().getChildByTag(10)).waitFor(1);
		assertTrue(game.scene() instanceof StageSelectScene);
	}
}
