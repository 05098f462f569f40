/*
 * Plays stages through the launched game. Each test reaches stage select with
 * StageSelectJobsTest.toStageSelect and a chosen stageStarInfo, taps a stage's cell, then tilts
 * the device and waits in 0.1-second steps until a condition holds. The tests check the loading
 * doors, star timer, pouring, result layer, saved stars, balloon item, pause menu, movable objects
 * and the review prompt. GamePlayLayer and GameScene are read through getInstance, so they reflect
 * the stage being played. result waits for Retry before the result layer is read.
 */
package com.cymemex.beans.game;

import static com.cymemex.beans.stageSelect.StageSelectJobsTest.image;
import static com.cymemex.beans.stageSelect.StageSelectJobsTest.toStageSelect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.AlertDialog;
import android.content.Intent;

import com.cymemex.alienjaya.R;
import com.cymemex.beans.GameDriver;
import com.cymemex.beans.game.complete.BeakerWarp;
import com.cymemex.beans.game.complete.GameCompleteLayer;
import com.cymemex.beans.game.item.ItemBallonButton;
import com.cymemex.beans.game.item.ItemDescDialog;
import com.cymemex.beans.game.menu.GameLoadingLayer;
import com.cymemex.beans.game.menu.GamePauseLayer;
import com.cymemex.beans.mainMenu.MainMenuScene;
import com.cymemex.beans.object.Bound;
import com.cymemex.beans.object.beaker.Beaker;
import com.cymemex.beans.review.ReviewManager;
import com.cymemex.beans.stageSelect.StageSelectCell;
import com.cymemex.beans.stageSelect.StageSelectScene;
import com.cymemex.template.utils.SharedPreferencesWrapper;

/** Playing, clearing and failing a stage, pausing it and the review prompt, through the game as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
	/**
	 * Tilt vectors for GameDriver.tilt: x of 5 or -5 with z 8 tips the device right or left, and
	 * 0, 0, 9.8 holds it level.
	 */
	private static final float[] RIGHT = { 5, 0, 8 }, LEFT = { -5, 0, 8 }, FLAT = { 0, 0, 9.8f };

	private static SharedPreferencesWrapper prefs() {
		// Reads the preferences from the application context, so it works before any driver is at
		// hand.
		return SharedPreferencesWrapper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Taps the stage's cell (every earlier stage open) and waits for the stage to show. */
	private static GameScene play(GameDriver game, int stage) {
		// Collects StageSelectCell nodes in node-list order and taps index stage - 1, so the cells
		// must be listed in stage order. It then waits up to 30 seconds for a GameScene.
		List<CCNode> cells = new ArrayList<CCNode>();
		for (CCNode n : game.nodes()) if (n instanceof StageSelectCell) cells.add(n);
		game.tap(cells.get(stage - 1));
		assertTrue(until(game, 30, () -> game.scene() instanceof GameScene));
		return (GameScene) game.scene();
	}

	private static boolean until(GameDriver game, float seconds, BooleanSupplier done) {
		// Steps 0.1 s at a time until done holds or the time is spent; a 15-second wait is about
		// 150 steps. done is checked once more at the end, so a condition met on the last step
		// still counts.
		for (float t = 0; t < seconds && !done.getAsBoolean(); t += 0.1f) game.waitFor(0.1f);
		return done.getAsBoolean();
	}

	/** Holds the device tilted until done or the time is up. */
	private static boolean tilt(GameDriver game, float[] v, float seconds, BooleanSupplier done) {
		game.tilt(v[0], v[1], v[2]);
		return until(game, seconds, done);
	}

	/** Waits for the result layer's buttons (tag 52 is Retry). */
	private static GameCompleteLayer result(GameDriver game) {
		GameCompleteLayer layer = GameScene.getInstance().getGameCompleteLayer();
		// Waits up to 40 seconds for Retry, then one more second before the layer is used.
		assertTrue(until(game, 40, () -> layer.getChildByTag(52) != null));
		game.waitFor(1);
		return layer;
	}

	private static String text(CCNode node) {
		// Only direct children are searched; returns the first label's text, or null if there is
		// none.
		for (CCNode n : node.getChildren()) {
			if (n instanceof CCLabel) return ((CCLabel) n).getString();
		}
		return null;
	}

	private static String star(int stage) {
		// Pulls the digit stored for a stage out of the stageStarInfo string. For example, stage 2
		// in {"1":"3","2":"0"} gives "0", and the optional minus allows -1. If the key is missing,
		// replaceAll matches nothing and the whole string comes back.
		return prefs().getString("stageStarInfo").replaceAll(".*\"" + stage + "\":\"(-?\\d)\".*", "$1");
	}

	@Test
	public void stageOneOpensItsDoorsShowsTheHintAndIsPouredByTiltingAfterTheStarTimerTakesAStar() {
		GameDriver game = toStageSelect(null);
		GameScene scene = play(game, 1);
		GameLoadingLayer doors = scene.getLoadingLayer();
		// Just after the stage opens, the doors are visible with child 1 below y 300. After 0.8 s
		// they are hidden and child 1 is at 480.
		assertTrue(doors.getVisible());
		assertTrue(doors.getChildren().get(1).getPosition().y < 300);
		game.waitFor(0.8f);
		assertFalse(doors.getVisible());
		assertEquals(480, doors.getChildren().get(1).getPosition().y, 1);
		assertEquals(game.activity.getString(R.string.tutorial_tilt_to_pour), text(scene.getTutorialLayer()));

		CCNode timer = GamePlayLayer.getInstance().getChildByTag(GamePlayLayer.TAG_STAR_TIMER);
		// After 31 seconds the third star (tag 12) is hidden while the second (tag 11) remains.
		game.waitFor(31);
		assertFalse("the third star is gone", timer.getChildByTag(12).getVisible());
		assertTrue(timer.getChildByTag(11).getVisible());

		Beaker mine = GamePlayLayer.getInstance().getSelectMyBeaker();
		GamePlayCharacter character = GamePlayLayer.getInstance().getCharacter();
		CCNode normal = character.getChildByTag(100);
		// Within one second of tilting right, my beaker turns past 100 degrees. It then pours
		// until the stage completes and the first target reports a clear.
		assertTrue(tilt(game, RIGHT, 1, () -> mine.getRotation() > 100));
		assertTrue(tilt(game, RIGHT, 15, () -> GamePlayLayer.getInstance().isGameComplete()));
		assertTrue(GamePlayLayer.getInstance().getTakeBeakerList().get(0).isResultGameClear());
		game.waitFor(1.2f);
		// The character's tag 100 node is replaced by a different one after the clear.
		assertNotSame("the character reacts", normal, character.getChildByTag(100));
		assertTrue("the beakers warp", until(game, 5, () -> game.find(BeakerWarp.class) != null && !game.find(BeakerWarp.class).getChildren().isEmpty()));

		GameCompleteLayer layer = result(game);
		assertNotNull(layer.getChildByTag(10));
		// The result shows tags 10 and 11 (at full scale) but not 12, matching the "2" saved for
		// stage 1, and stage 2 is saved as "0" (open).
		assertEquals(1, layer.getChildByTag(11).getScale(), 0.01);
		assertNull(layer.getChildByTag(12));
		assertTrue(image(layer.getChildByTag(20)).contains("goodjob"));
		int score = GamePlayManager.getInstance().getCurrStageInfo().getScore();
		// The score is at least 4500, is shown in tag 30 and is stored as point.
		assertTrue(score >= 4500);
		assertEquals(String.valueOf(score), text(layer.getChildByTag(30)));
		assertEquals("2", star(1));
		assertEquals("0", star(2));
		assertEquals(score, prefs().getInt("point"));

		// Tag 50 loads the next stage: the label reads Level 2 and the result layer is hidden.
		game.tap(layer.getChildByTag(50)).waitFor(1.5f);
		assertEquals("Level 2", text(scene.getChildByTag(0).getChildren().get(0)));
		assertFalse(scene.getGameCompleteLayer().getVisible());
	}

	@Test
	public void aFailedStageOffersTheBalloonItemAfterItsFirstTimeDialogAndEndsWithTheSpaceshipWhenNoneIsUsed() {
		// Stage 1 is saved with 3 stars and stage 2 with 0, so stage 2 is open.
		GameDriver game = toStageSelect("{\"1\":\"3\",\"2\":\"0\"}");
		GameScene scene = play(game, 2);
		game.waitFor(1);
		// Tilting left misses the target, so the stage fails and the item dialog appears within
		// two seconds.
		assertTrue(tilt(game, LEFT, 15, () -> GamePlayLayer.getInstance().isGameComplete()));
		Beaker target = GamePlayLayer.getInstance().getTakeBeakerList().get(0);
		assertFalse(target.isResultGameClear());
		assertTrue(until(game, 2, () -> game.find(ItemDescDialog.class) != null));
		assertNotNull("the target sparks", target.getChildByTag(10).getChildByTag(4));
		CCNode message = game.find(ItemDescDialog.class).getChildByTag(0);
		assertEquals(game.activity.getString(R.string.item_goo_title), text(message));
		assertFalse(scene.getItemBallonLayer().getVisible());
		// The message's last child closes the dialog, clears isfirstgameOver and shows the balloon
		// layer.
		game.tap(message.getChildren().get(message.getChildren().size() - 1));
		assertFalse(prefs().getBoolean("isfirstgameOver", true));
		assertNull(game.find(ItemDescDialog.class));
		assertTrue(scene.getItemBallonLayer().getVisible());

		// The balloon uses the only item, so the first-run count of 1 drops to 0. It refills the
		// target, turning the fail into a clear saved as 3 stars.
		game.tap(game.find(ItemBallonButton.class));
		assertEquals(0, prefs().getInt("item"));
		assertEquals("x0", text(scene.getItemBallonLayer()));
		GameCompleteLayer layer = result(game);
		assertTrue("the balloon refilled the target", target.isResultGameClear());
		assertEquals("3", star(2));

		// Retry (52) and fail again: with no items, the balloon layer shows without the dialog.
		// The result shows the UFO image and try-again, with no star and no Next, and stage 2
		// keeps its 3.
		game.tap(layer.getChildByTag(52)).waitFor(1);
		assertFalse(scene.getGameCompleteLayer().getVisible());
		assertTrue(tilt(game, LEFT, 15, () -> GamePlayLayer.getInstance().isGameComplete()));
		assertTrue(until(game, 2, () -> scene.getItemBallonLayer().getVisible()));
		assertNull(game.find(ItemDescDialog.class));
		layer = result(game);
		CCNode et = layer.getChildByTag(1).getChildByTag(10);
		assertTrue(image(et).contains("ufo_et_char001"));
		assertTrue(image(layer.getChildByTag(20)).contains("tryag"));
		assertNull("no star", layer.getChildByTag(10));
		assertNull("no Next", layer.getChildByTag(50));
		assertEquals("3", star(2));

		// Clearing the log first makes the interstitial call the first Chartboost entry after tag
		// 53 returns to stage select.
		ShadowLog.clear();
		game.tap(layer.getChildByTag(53)).waitFor(1);
		assertTrue(game.scene() instanceof StageSelectScene);
		assertTrue(ShadowLog.getLogsForTag("Chartboost").get(0).msg.startsWith("showInterstitial"));
	}

	@Test
	public void inGameRetryRefillsTheStageAndPauseContinuesRetriesMutesAndLeaves() {
		GameDriver game = toStageSelect("{\"1\":\"3\",\"2\":\"0\"}");
		GameScene scene = play(game, 2);
		game.waitFor(1);
		// Pours for 1.5 s and then levels for 0.4 s, so fewer than eight goos are left in my
		// beaker.
		tilt(game, RIGHT, 1.5f, () -> false);
		tilt(game, FLAT, 0.4f, () -> false);
		Beaker mine = GamePlayLayer.getInstance().getSelectMyBeaker();
		assertTrue(mine.getContainsLiquids().size() < 8);
		// Tag 101 restarts the stage with a new beaker holding eight goos.
		game.tap(scene.getChildByTag(101)).waitFor(1.5f);
		assertNotSame(mine, GamePlayLayer.getInstance().getSelectMyBeaker());
		assertEquals(8, GamePlayLayer.getInstance().getSelectMyBeaker().getContainsLiquids().size());

		// Child 0 of the star timer is its bar, whose scaleX shrinks as time passes.
		CCNode bar = GamePlayLayer.getInstance().getChildByTag(GamePlayLayer.TAG_STAR_TIMER).getChildByTag(0);
		// Tag 100 pauses the game, and the bar's scale does not change for a second. Pause's 104
		// mutes sound and shows sound_off, and 100 resumes play, after which the bar shrinks
		// again.
		game.tap(scene.getChildByTag(100));
		GamePauseLayer pause = game.find(GamePauseLayer.class);
		float paused = bar.getScaleX();
		game.waitFor(1);
		assertEquals(paused, bar.getScaleX(), 0);
		game.tap(pause.getChildByTag(104));
		assertFalse(prefs().getBoolean("soundEffect", true));
		assertTrue(image(pause.getChildByTag(104)).contains("sound_off"));
		game.tap(pause.getChildByTag(100)).waitFor(0.5f);
		assertNull(game.find(GamePauseLayer.class));
		assertTrue(bar.getScaleX() < paused);

		game.tap(scene.getChildByTag(100));
		// Pause's 102 restarts the stage with a new bar that is almost full. Its 103 returns to
		// stage select after an interstitial, and its 101 goes to the main menu.
		game.tap(game.find(GamePauseLayer.class).getChildByTag(102)).waitFor(1.5f);
		assertNull(game.find(GamePauseLayer.class));
		CCNode newBar = GamePlayLayer.getInstance().getChildByTag(GamePlayLayer.TAG_STAR_TIMER).getChildByTag(0);
		assertNotSame("the stage restarted", bar, newBar);
		assertTrue(newBar.getScaleX() > 0.9f);
		ShadowLog.clear();
		game.tap(scene.getChildByTag(100));
		game.tap(game.find(GamePauseLayer.class).getChildByTag(103)).waitFor(1);
		assertTrue(game.scene() instanceof StageSelectScene);
		assertTrue(ShadowLog.getLogsForTag("Chartboost").get(0).msg.startsWith("showInterstitial"));
		play(game, 2);
		game.waitFor(1);
		game.tap(scene.getChildByTag(100));
		game.tap(game.find(GamePauseLayer.class).getChildByTag(101)).waitFor(1);
		assertTrue(game.scene() instanceof MainMenuScene);
	}

	/** Pours to the right until the stage ends, checks its target is filled, levels the device and taps Next. */
	private static void clearAndGoNext(GameDriver game) {
		assertTrue(tilt(game, RIGHT, 15, () -> GamePlayLayer.getInstance().isGameComplete()));
		assertTrue(GamePlayLayer.getInstance().getTakeBeakerList().get(0).isResultGameClear());
		GameCompleteLayer layer = result(game);
		tilt(game, FLAT, 0.4f, () -> false);
		game.tap(layer.getChildByTag(50)).waitFor(1.5f);
	}

	@Test
	public void stagesFiveToEightAreClearedByATappedBeakerADraggedBumperAGooBounceAndATimedPourIntoAMovingTarget() {
		// Stages 1 to 4 are saved at 3 stars and stage 5 at 0.
		GameDriver game = toStageSelect("{\"1\":\"3\",\"2\":\"3\",\"3\":\"3\",\"4\":\"3\",\"5\":\"0\"}");
		play(game, 5);
		game.waitFor(1);
		Beaker empty = GamePlayLayer.getInstance().getSelectMyBeaker();
		// Index 1 is the full beaker. Tapping selects it, and only the selected beaker turns when
		// tilted.
		Beaker full = GamePlayLayer.getInstance().getBeakerList().get(1);
		game.tap(full);
		assertSame(full, GamePlayLayer.getInstance().getSelectMyBeaker());
		assertTrue(tilt(game, RIGHT, 1, () -> full.getRotation() > 100));
		assertEquals(0, empty.getRotation(), 0);
		clearAndGoNext(game);

		// stage 6: the bumper over the target slides only along its bar
		Bound bumper = game.find(Bound.class);
		CGPoint from = bumper.getPosition();
		// The drag ends at x 600 and 60 higher. The bumper follows in x, but its y stays where it
		// was.
		game.drag(from.x, from.y, 600, from.y + 60);
		assertEquals(600, bumper.getPosition().x, 0.5f);
		assertEquals(from.y, bumper.getPosition().y, 0);
		clearAndGoNext(game);

		// stage 7: the goo meets the slanted bumper on its way down
		assertTrue(tilt(game, RIGHT, 5, () -> GamePlayLayer.getInstance().getLiquidList().stream().anyMatch(l -> l.getContactBound() != null)));
		clearAndGoNext(game);

		// stage 8: the target runs along its bar by itself; the goo is poured as it comes near
		Beaker target = GamePlayLayer.getInstance().getTakeBeakerList().get(0);
		float x = target.getPosition().x;
		// Waits until the target has moved right of its start and reached x 350, then pours.
		assertTrue(until(game, 10, () -> target.getPosition().x >= 350 && target.getPosition().x > x));
		assertTrue(tilt(game, RIGHT, 15, () -> GamePlayLayer.getInstance().isGameComplete()));
		assertTrue(target.isResultGameClear());
	}

	@Test
	public void levelTenClearedAsksForAReviewThenAfterLaterNotTillTwoDaysPass() {
		// Stages 1 to 9 are saved at 3 stars and stage 10 is open.
		GameDriver game = toStageSelect("{\"1\":\"3\",\"2\":\"3\",\"3\":\"3\",\"4\":\"3\",\"5\":\"3\",\"6\":\"3\",\"7\":\"3\",\"8\":\"3\",\"9\":\"3\",\"10\":\"0\"}");
		play(game, 10);
		GameCompleteLayer layer = null;
		// Stage 10 is cleared three times via Retry. Round 0 shows the review and answers no, so
		// laterReviewCount becomes 1. Round 1 shows nothing, and it moves lastCurrentTime back two
		// days, so round 2 asks again.
		for (int round = 0; round < 3; round++) {
			if (layer != null) {
				tilt(game, FLAT, 0.4f, () -> false);
				game.tap(layer.getChildByTag(52));
			}
			game.waitFor(1.5f);
			assertTrue(tilt(game, RIGHT, 15, () -> GamePlayLayer.getInstance().isGameComplete()));
			layer = result(game);
			AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(round != 1, review != null && review.isShowing());
			if (round == 0) {
				assertEquals(game.activity.getString(R.string.review_title), shadowOf(review).getTitle());
				game.answer(false);
				assertEquals(1, prefs().getInt("laterReviewCount"));
			} else if (round == 1) {
				// 2 * 24 * 3600 * 1000L is 172,800,000 ms, or two days, computed as a long.
				prefs().putLong("lastCurrentTime", prefs().getLong("lastCurrentTime") - 2 * 24 * 3600 * 1000L);
			}
		}
		int items = prefs().getInt("item");
		// Yes gives three items, sets isWrittenReview and starts an ACTION_VIEW intent for this
		// package's market page.
		game.answer(true);
		assertEquals(items + 3, prefs().getInt("item"));
		assertTrue(prefs().getBoolean("isWrittenReview"));
		Intent store = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + game.activity.getPackageName(), store.getData().toString());
		game.tap(layer.getChildByTag(53)).waitFor(1);
		assertTrue(game.scene() instanceof StageSelectScene);
	}

	@Test
	public void reviewYesOnADeviceWithoutAStoreAppKeepsTheGameRunning() {
		GameDriver game = GameDriver.start().waitFor(5);
		// checkActivities(true) makes starting an activity with no handler throw, as on a device
		// with no store. btnOk must still give three items, and the game must stay in the main
		// menu.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		int items = prefs().getInt("item");
		ReviewManager.getInstance().btnOk();
		assertEquals(items + 3, prefs().getInt("item"));
		assertTrue(game.waitFor(0.5f).scene() instanceof MainMenuScene);
	}
}
