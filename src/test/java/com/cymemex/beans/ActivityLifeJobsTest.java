/*
 * Drives the whole game through GameDriver to check its reaction to the Activity lifecycle.
 * Pausing and losing focus must silence the music, and regaining focus must bring it back on the
 * menus. Inside a stage, the same steps must leave the game paused with its star timer bar frozen.
 * A second test checks that the saved instance state carries the Facebook session and that Back
 * from the start screen finishes the Activity.
 */
package com.cymemex.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.media.MediaPlayer;
import android.os.Bundle;

import com.cymemex.beans.game.GameScene;
import com.cymemex.beans.game.GameStarTimer;
import com.cymemex.beans.game.menu.GamePauseLayer;
import com.cymemex.beans.stageSelect.StageSelectCell;
import com.facebook.Session;

/**
 * Activity life (job 14) through the game as the launcher starts it. Activity results reaching
 * billing are tested in IabHelperTest; the Facebook stand-in signs in without a result.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifeJobsTest {
	/** Music loops; effects do not. */
	private static boolean playing(GameDriver game) {
		// True if any player the game has made is both playing and looping.
		for (MediaPlayer p : game.sounds) if (p.isPlaying() && p.isLooping()) return true;
		return false;
	}

	@Test
	public void pauseStopsMusicAndPausesAStageAndFocusBringsMusicBackOutsideIt() {
		GameDriver game = GameDriver.start().waitFor(5);
		assertTrue(playing(game));
		// Music must stop once focus is also lost, and resume without focus must not restart it;
		// only regaining focus does.
		game.controller.pause().windowFocusChanged(false);
		assertFalse(playing(game));
		game.controller.resume();
		assertFalse(playing(game));
		game.controller.windowFocusChanged(true);
		assertTrue(playing(game));

		// Opens a stage by tapping the node tagged 10 and then the first stage cell, then polls
		// for the game scene for up to 20 seconds in half-second steps.
		game.tap(game.scene().getChildByTag(10)).waitFor(1).tap(game.find(StageSelectCell.class));
		for (int i = 0; i < 40 && !(game.scene() instanceof GameScene); i++) game.waitFor(0.5f);
		game.waitFor(3);
		// Child 1 of the star timer; its x position must not move while the game is paused.
		CCNode bar = game.find(GameStarTimer.class).getChildren().get(1);
		game.controller.pause().windowFocusChanged(false);
		float x = bar.getPosition().x;
		game.controller.resume().windowFocusChanged(true);
		game.waitFor(1);
		assertNotNull(game.find(GamePauseLayer.class));
		// Compared with zero tolerance: the bar may not move by any amount.
		assertEquals(x, bar.getPosition().x, 0);
		assertFalse(playing(game));
	}

	@Test
	public void savedStateKeepsTheFacebookSessionAndBackGoesPastChartboostToClose() {
		GameDriver game = GameDriver.start().waitFor(5);
		Bundle saved = new Bundle();
		game.controller.saveInstanceState(saved);
		// A session restored from the saved Bundle must be in the same state as the active one.
		assertEquals(Session.getActiveSession().getState(), Session.restoreSession(game.activity, null, null, saved).getState());
		// A single Back from the start screen must finish the Activity.
		game.back();
		assertTrue(game.activity.isFinishing());
	}
}
