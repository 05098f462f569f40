/*
 * Each test seeds saved progress through SharedPreferencesWrapper and reaches stage select with
 * toStageSelect. It then taps nodes found by tag and advances game time with waitFor before
 * asserting on the scene. Scene changes take effect only after time passes, so every tap is
 * followed by a wait or by until, which polls a condition. GamePlayManager, ShopData,
 * ShopItemDialog and GameScene are read as singletons after the game has acted on them. Sprites
 * are told apart by texture name through image and by sheet frame through count, and labels by
 * text through shows.
 */
package com.cymemex.beans.stageSelect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.cymemex.beans.GameDriver;
import com.cymemex.beans.facebook.InviteBar;
import com.cymemex.beans.game.GamePlayManager;
import com.cymemex.beans.game.GameScene;
import com.cymemex.beans.game.epilogue.EpilogueScene;
import com.cymemex.beans.game.prologue.PrologueScene;
import com.cymemex.beans.mainMenu.MainMenuScene;
import com.cymemex.beans.shop.ShopCharacterLayer;
import com.cymemex.beans.shop.ShopData;
import com.cymemex.beans.shop.ShopItemDialog;
import com.cymemex.beans.shop.ShopScene;
import com.cymemex.template.google.iab.IabHelperTest;
import com.cymemex.template.utils.SharedPreferencesWrapper;

/**
 * Stage select, the prologue and the epilogue, and the shop, through the game as the launcher starts
 * it. Tags are the game's: 10 Start and the scroll layer, 1..8 its pages, 101..108 the page flags,
 * 1000 Back, 1001 Shop; on the result 50 Next; in the shop 10 Back, a cell's 10 Buy, 11 Restore,
 * 20 state, 21 Select; the item dialog's 5 box holding 4 close.
 */
@RunWith(RobolectricTestRunner.class)
public class StageSelectJobsTest {
	/** A returning player with these stars saved ("stage":"stars", -1 not open), at stage select. */
	public static GameDriver toStageSelect(String stars) {
		// Passing null keeps whatever is already saved. The stars are written before the game
		// starts, so the stage select built after launch reflects them.
		if (stars != null) SharedPreferencesWrapper.getInstance(RuntimeEnvironment.getApplication()).putString("stageStarInfo", stars);
		// Five seconds of game time bring the launch to the main menu, whose Start button carries
		// tag 10.
		GameDriver game = GameDriver.start().waitFor(5);
		game.tap(game.scene().getChildByTag(10)).waitFor(1);
		assertTrue(game.scene() instanceof StageSelectScene);
		return game;
	}

	/**
	 * Waits in half-second steps of game time until done holds or the seconds run out, then checks
	 * once more so a condition met by the last wait still counts; seconds 5 allows at most ten
	 * waits.
	 */
	static boolean until(GameDriver game, float seconds, BooleanSupplier done) {
		for (float t = 0; t < seconds && !done.getAsBoolean(); t += 0.5f) game.waitFor(0.5f);
		return done.getAsBoolean();
	}

	/**
	 * Throws ClassCastException for a node that is not a sprite; the assertions compare the
	 * texture's string form with an image path.
	 */
	public static String image(CCNode node) {
		return String.valueOf(((CCSprite) node).getTexture());
	}

	/** How many labels under root show this text. */
	static int shows(CCNode root, String text) {
		// Counts root itself and then every descendant, so a match anywhere in the subtree adds
		// one.
		int n = root instanceof CCLabel && ((CCLabel) root).getString().equals(text) ? 1 : 0;
		for (CCNode c : root.getChildren()) n += shows(c, text);
		return n;
	}

	/** How many sprites of the stage cell sheet show this frame. */
	private static int count(GameDriver game, String frame) {
		// Frames of the stage cell sheet are matched by the x origin of their rectangle alone,
		// read from the frame cache.
		float x = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame("level/stageCell/" + frame).getRect().origin.x;
		int n = 0;
		// Of every node the game holds, only sprites textured with the cell sheet are compared.
		for (CCNode c : game.nodes()) {
			if (c instanceof CCSprite && image(c).equals("level/stageCell.png") && ((CCSprite) c).displayedFrame().getRect().origin.x == x) n++;
		}
		return n;
	}

	private static CCNode page(GameDriver game, int page) {
		// On stage select, tag 10 is the scroll layer and its pages are tagged 1 to 8.
		return game.scene().getChildByTag(10).getChildByTag(page);
	}

	@Test
	public void stageSelectShowsStarsLocksAndPagesAndLeadsToShopMenuAndStage() {
		// Stars 3, 1 and 0 open stages 1 to 3; stage 4's -1 and the absent stages 5 to 10 stay
		// locked.
		GameDriver game = toStageSelect("{\"1\":\"3\",\"2\":\"1\",\"3\":\"0\",\"4\":\"-1\"}");
		// Only the three open stages get a StageSelectCell; the other seven of the ten shipped
		// stages show a lock, which the next line counts.
		assertEquals(3, page(game, 1).getChildren().stream().filter(c -> c instanceof StageSelectCell).count());
		assertEquals(7, count(game, "level_box_lock.png"));
		// Stars 3 + 1 + 0 give four lit stars.
		assertEquals(4, count(game, "level_ico_star.png"));
		assertEquals(9, count(game, "level_ico_star_disable.png"));
		// The total reads earned over possible: 4 earned, and 80 stages at three stars each make
		// 240.
		assertEquals(1, shows(game.scene(), "4/240"));
		// Stage 3's number sprite shows, but stage 4's does not because it is locked.
		assertEquals(1, count(game, "level_num_3.png"));
		assertEquals(0, count(game, "level_num_4.png"));
		// 80 stages make eight pages; the shipped ten fill the first
		assertEquals("level/level_paging_on.png", image(game.scene().getChildByTag(101)));
		assertEquals("level/level_paging_off.png", image(game.scene().getChildByTag(108)));
		// No flag 109 means there are exactly eight page flags.
		assertNull(game.scene().getChildByTag(109));
		// With no login, the InviteBar rests at y 0 and offers the login label.
		assertEquals(0, game.find(InviteBar.class).getPosition().y, 0);
		assertEquals(1, shows(game.scene(), "Log in "));

		// Dragging 300 pixels left moves to page 2, lighting flag 102 and dimming 101; the drag
		// back returns to page 1.
		game.drag(600, 240, 300, 240).waitFor(1);
		assertEquals("level/level_paging_on.png", image(game.scene().getChildByTag(102)));
		assertEquals("level/level_paging_off.png", image(game.scene().getChildByTag(101)));
		game.drag(300, 240, 600, 240).waitFor(1);
		assertEquals("level/level_paging_on.png", image(game.scene().getChildByTag(101)));

		// Child 3 of page 1 is stage 4's lock, and tapping it leaves the scene unchanged.
		CCNode lock = page(game, 1).getChildren().get(3);
		game.tap(lock).waitFor(1);
		assertTrue(game.scene() instanceof StageSelectScene);

		game.tap(game.scene().getChildByTag(1001)).waitFor(1);
		assertTrue(game.scene() instanceof ShopScene);
		game.tap(game.scene().getChildByTag(10)).waitFor(1);
		assertTrue(game.scene() instanceof StageSelectScene);
		// Back (1000) leads to the main menu, where tag 10 is again Start.
		game.tap(game.scene().getChildByTag(1000)).waitFor(1);
		assertTrue(game.scene() instanceof MainMenuScene);
		game.tap(game.scene().getChildByTag(10)).waitFor(1);
		// Child 1 is stage 2's cell. No fixed wait follows, because until polls up to five seconds
		// for the game scene.
		game.tap(page(game, 1).getChildren().get(1));
		assertTrue(until(game, 5, () -> game.scene() instanceof GameScene));
		assertEquals(2, GamePlayManager.getInstance().getCurrStageInfo().getStage());
	}

	/** The result layer's Next button, once shown. */
	private static CCNode next() {
		// Tag 202 on GameScene holds the result layer. Until it is added this returns null, which
		// the callers' until treats as not yet.
		CCNode result = GameScene.getInstance().getChildByTag(202);
		return result == null ? null : result.getChildByTag(50);
	}

	@Test
	public void theLastStageEndsInTheEpilogueAndStageOneOpensThroughThePrologue() {
		// stage 10 is the last with data: won, Next shows the epilogue, and it ends at stage select
		GameDriver game = toStageSelect("{\"1\":\"3\",\"2\":\"3\",\"3\":\"3\",\"4\":\"3\",\"5\":\"3\",\"6\":\"3\",\"7\":\"3\",\"8\":\"3\",\"9\":\"3\",\"10\":\"0\"}");
		// Child 9 of page 1 is stage 10, and three seconds let it load.
		game.tap(page(game, 1).getChildren().get(9)).waitFor(3);
		assertEquals(10, GamePlayManager.getInstance().getCurrStageInfo().getStage());
		// Tilts the device in one-second rounds, at most thirty, until GamePlayManager records a
		// star for stage 10.
		for (int i = 0; i < 30 && GamePlayManager.getInstance().getStar(10) <= 0; i++) game.tilt(10, 0, 2).waitFor(1);
		// Levels the device, with gravity straight down, while the result appears.
		game.tilt(0, 0, 9.8f);
		assertTrue(until(game, 30, () -> next() != null));
		// An extra second before tapping Next lets the result layer finish arriving.
		game.waitFor(1).tap(next()).waitFor(0.5f);
		assertTrue(game.scene() instanceof EpilogueScene);
		assertTrue(until(game, 60, () -> game.scene() instanceof StageSelectScene));
		// The saved star string must now hold one to three stars for stage 10.
		assertTrue(SharedPreferencesWrapper.getInstance(game.activity).getString("stageStarInfo").matches(".*\"10\":\"[123]\".*"));

		// Child 0 is stage 1, which goes through the prologue before its game scene.
		game.tap(page(game, 1).getChildren().get(0)).waitFor(0.5f);
		assertTrue(game.scene() instanceof PrologueScene);
		assertTrue(until(game, 60, () -> game.scene() instanceof GameScene));
		assertEquals(1, GamePlayManager.getInstance().getCurrStageInfo().getStage());
	}

	/** Waits (the billing helper queries on its own thread) for the store screen the game opened, and answers from it. */
	private static void answerStoreScreen(GameDriver game) throws InterruptedException {
		// Polls at most 100 times until the activity has launched an intent sender. Each round
		// sleeps 20 ms of real time so the billing thread can run, and advances 0.05 s of game
		// time.
		for (int i = 0; i < 100 && shadowOf(game.activity).getLastIntentSenderRequest() == null; i++) {
			Thread.sleep(20);
			game.waitFor(0.05f);
		}
		IntentSenderRequest request = shadowOf(game.activity).getLastIntentSenderRequest();
		// The request's intent sender wraps a pending intent, and its saved intent is what the
		// store activity receives.
		Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		// Running BuyActivity with that intent produces the result code and data that the store
		// screen returns.
		ShadowActivity answer = shadowOf(Robolectric.buildActivity(InAppBillingService.BuyActivity.class, screen).setup().get());
		// Handing that result to the game's activity under the original request code completes the
		// flow the game started.
		game.activity.onActivityResult(request.requestCode, answer.getResultCode(), answer.getResultIntent());
		game.waitFor(0.5f);
	}

	@Test
	public void shopSellsNothingUnpaidSelectsAnOwnedCharacterAndShowsTheBalloonPacks() throws Exception {
		// Billing is bound through IabHelperTest before the game starts, so Buy reaches a store
		// screen that answerStoreScreen can answer.
		IabHelperTest.bindStandIn();
		// char001 and char004 are saved as owned; char002 is not.
		SharedPreferencesWrapper.getInstance(RuntimeEnvironment.getApplication()).putString("unlockCharacter", "{\"list\":[\"char001\",\"char004\"]}");
		GameDriver game = toStageSelect(null);
		game.tap(game.scene().getChildByTag(1001)).waitFor(1);
		assertTrue(game.scene() instanceof ShopScene);
		CCNode top = game.scene().getChildByTag(ShopScene.TAG_TOP_NODE);
		// Tag 0 under the top node shows the current character, char001 here.
		assertEquals("shop/shop_top_character_char001.png", image(top.getChildByTag(0)));
		assertEquals(1, shows(game.scene(), "X1"));
		ShopCharacterLayer shop = game.find(ShopCharacterLayer.class);
		// The shop layer's first child holds one page per character, tagged by index: 0 is
		// char001, 1 is char002 and 3 is char004.
		CCNode pages = shop.getChildren().get(0);

		// char002: the store screen takes no payment, so nothing is unlocked; restore finds nothing either
		game.tap(shop.getChildByTag(ShopCharacterLayer.TAG_BUTTON_NEXT)).waitFor(1);
		// One Next tap moves the pages on to char002, tagged 1.
		CCNode char002 = pages.getChildByTag(1);
		// Tag 10 is Buy and tag 11 is Restore. The twenty 0.05 s waits after Restore give its
		// query a second of game time.
		game.tap(char002.getChildByTag(10));
		answerStoreScreen(game);
		game.tap(char002.getChildByTag(11));
		for (int i = 0; i < 20; i++) game.waitFor(0.05f);
		assertTrue(!ShopData.getInstance().isUnlockCharacter("char002"));
		// The state icon keeps the lock and Buy stays, so the page was never shown as owned.
		assertEquals("shop/shop_charac_ico_check_lock.png", image(char002.getChildByTag(20)));
		assertNotNull(char002.getChildByTag(10));

		// char004 is owned: Select makes it the player's character
		game.tap(shop.getChildByTag(ShopCharacterLayer.TAG_BUTTON_NEXT)).waitFor(1);
		// Two Next taps in all move on from char002 to page 3, char004.
		game.tap(shop.getChildByTag(ShopCharacterLayer.TAG_BUTTON_NEXT)).waitFor(1);
		assertEquals("one Select button", 1, pages.getChildByTag(3).getChildren().stream().filter(c -> c.getTag() == 21).count());
		game.tap(pages.getChildByTag(3).getChildByTag(21)).waitFor(0.5f);
		assertEquals("char004", SharedPreferencesWrapper.getInstance(game.activity).getString("character"));
		assertEquals("shop/shop_charac_ico_check_on.png", image(pages.getChildByTag(3).getChildByTag(20)));
		// Selecting char004 clears char001's check and gives char001 a Select button again.
		assertEquals("shop/shop_charac_ico_check_none.png", image(pages.getChildByTag(0).getChildByTag(20)));
		assertNotNull(pages.getChildByTag(0).getChildByTag(21));
		assertEquals("shop/shop_top_character_char004.png", image(top.getChildByTag(0)));

		// the item dialog offers three balloon packs and closes
		game.tap(top.getChildren().get(top.getChildren().size() - 1)).waitFor(0.5f);
		// The top node's last child, tapped just above, opens the item dialog.
		assertTrue(ShopItemDialog.getInstance().isRunning());
		// Each text must appear exactly once in the dialog.
		for (String text : new String[] { "X3", "X10", "X25", "+1", "+2", "$0.99", "$2.99", "$4.99" }) assertEquals(text, 1, shows(ShopItemDialog.getInstance(), text));
		game.tap(ShopItemDialog.getInstance().getChildByTag(5).getChildByTag(4)).waitFor(0.5f);
		assertTrue(!ShopItemDialog.getInstance().isRunning());
		// Closing without buying leaves the item count at 1.
		assertEquals(1, ShopData.getInstance().getItemCount());

		// The shop's Back button (tag 10) returns to stage select.
		game.tap(game.scene().getChildByTag(10)).waitFor(1);
		assertTrue(game.scene() instanceof StageSelectScene);
	}
}
