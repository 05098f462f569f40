/*
 * Exercises the game's Facebook features through GameDriver while signed in: login from the main
 * menu, the invite bar, the char003 cell in the shop and sharing a stage clear. The helpers count
 * labels by text, tap a dialog's OK button, log in and restart. restart builds a new driver, so
 * whatever survives it was kept by the game itself, such as preferences and the cached token.
 * Rewards are checked as changes in ShopData's item count before and after each action.
 */
package com.cymemex.beans.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.cymemex.beans.GameDriver;
import com.cymemex.beans.common.BaseDialogLayer;
import com.cymemex.beans.game.GameScene;
import com.cymemex.beans.game.complete.GameCompleteLayer;
import com.cymemex.beans.mainMenu.MainMenuScene;
import com.cymemex.beans.shop.ShopCharacterLayer;
import com.cymemex.beans.shop.ShopChracterCellDog;
import com.cymemex.beans.shop.ShopData;
import com.cymemex.cocos2d.nodes.FGButtonImageFile;
import com.cymemex.template.utils.SharedPreferencesWrapper;

/**
 * Facebook through the game, signed in to the stand-in account: login, the user label, invites,
 * the char003 hearts and sharing a clear. Tags are the game's: 10 Start, 1001 Shop, 1 and 2 the
 * invite and reload buttons, 56 the result layer's notify button.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private static int shows(GameDriver d, String text) {
		// Counts every label in the driver's node list whose text contains the string, so 0 means
		// not shown and 1 means shown once.
		int count = 0;
		for (CCNode n : d.nodes()) if (n instanceof CCLabel && ((CCLabel) n).getString().contains(text)) count++;
		return count;
	}

	/** Taps the OK button of the dialog on top. */
	private static void closeDialog(GameDriver d) {
		CCNode dialog = d.find(BaseDialogLayer.class);
		// Walks each node's parent chain and taps the first FGButtonImageFile found under the
		// dialog. If there is no dialog or button, nothing is tapped.
		for (CCNode n : d.nodes()) {
			for (CCNode p = n; p != null; p = p.getParent()) if (p == dialog && n instanceof FGButtonImageFile) {
				d.tap(n);
				return;
			}
		}
	}

	private static GameDriver login() {
		// Eight seconds reaches the main menu. The label's first child starts the login, and the
		// dialog that follows is closed.
		GameDriver d = GameDriver.start().waitFor(8);
		assertTrue(d.scene() instanceof MainMenuScene);
		FacebookUserLabel label = d.find(FacebookUserLabel.class);
		d.tap(label.getChildren().get(0)).waitFor(1);
		closeDialog(d);
		return d.waitFor(1);
	}

	/** The game is closed and started again: the new process lists no friends yet, and the kept token signs in. */
	private static GameDriver restart() {
		return GameDriver.start().waitFor(8);
	}

	@Test
	public void loginFromTheMainMenuGivesThreeItemsOnceAndShowsTheName() {
		GameDriver d = GameDriver.start().waitFor(8);
		// Login adds three items. After a restart the count is still items + 3 and the thanks
		// message is gone, so the reward is given only once.
		int items = ShopData.getInstance().getItemCount();
		assertEquals(0, shows(d, "Robin Standin"));
		d.tap(d.find(FacebookUserLabel.class).getChildren().get(0)).waitFor(1);
		assertEquals(items + 3, ShopData.getInstance().getItemCount());
		assertEquals(1, shows(d, "Thanks for logging in"));
		assertEquals(1, shows(d, "Robin Standin"));
		// Reads the token from the Facebook SDK's default token cache and checks that no log
		// message contains it.
		String token = d.activity.getSharedPreferences("com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY", 0).getString("token", null);
		assertTrue("the token stays out of the log", ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(token)));

		d = restart();
		assertEquals(items + 3, ShopData.getInstance().getItemCount());
		assertEquals(0, shows(d, "Thanks for logging in"));
		assertEquals(1, shows(d, "Robin Standin"));
	}

	@Test
	public void theInviteBarsFriendIsInvitedForItemsAndNotListedAgain() {
		GameDriver d = login();
		d.tap(d.scene().getChildByTag(10)).waitFor(2);
		InviteBar bar = d.find(InviteBar.class);
		// Calls init up to 100 times until the bar shows the form with a tag 2 child. The later
		// loop does the reverse, calling init until tag 2 is gone.
		for (int i = 0; i < 100 && bar.getChildByTag(2) == null; i++) bar.init();
		FriendDAO friend = bar.getFriendDAO();
		int items = ShopData.getInstance().getItemCount();
		// The invite gives one item, removes the button and drops that friend from
		// FacebookHandler.friends.
		d.tap(bar.getChildByTag(1)).waitFor(0.5f);
		assertEquals(items + 1, ShopData.getInstance().getItemCount());
		assertNull(bar.getChildByTag(1));
		assertTrue(!uids().contains(friend.getUid()));

		d = restart();
		// After a restart five friends are listed again, and the invited one is not among them.
		assertEquals(5, uids().size());
		assertTrue(!uids().contains(friend.getUid()));
		// The bar's other form posts an invite to the user's feed.
		d.tap(d.scene().getChildByTag(10)).waitFor(2);
		bar = d.find(InviteBar.class);
		for (int i = 0; i < 100 && bar.getChildByTag(2) != null; i++) bar.init();
		d.tap(bar.getChildByTag(1)).waitFor(0.5f);
		assertEquals(items + 2, ShopData.getInstance().getItemCount());
		assertNull(bar.getChildByTag(1));
	}

	private static List<String> uids() {
		List<String> uids = new ArrayList<String>();
		for (FriendDAO f : FacebookHandler.friends) uids.add(f.getUid());
		return uids;
	}

	@Test
	public void theChar003CellCountsInvitesAndUnlocksAtFive() {
		GameDriver d = login();
		// Start, then Shop, then Next twice reaches the char003 cell.
		d.tap(d.scene().getChildByTag(10)).waitFor(2);
		d.tap(d.scene().getChildByTag(1001)).waitFor(2);
		ShopCharacterLayer shop = d.find(ShopCharacterLayer.class);
		d.tap(shop.getChildByTag(ShopCharacterLayer.TAG_BUTTON_NEXT)).waitFor(1);
		d.tap(shop.getChildByTag(ShopCharacterLayer.TAG_BUTTON_NEXT)).waitFor(1);
		ShopChracterCellDog cell = d.find(ShopChracterCellDog.class);
		SharedPreferencesWrapper prefs = SharedPreferencesWrapper.getInstance(d.activity);
		// Each of four taps raises facebookDogCnt by one while char003 stays locked. The fifth tap
		// unlocks it and shows the message once.
		for (int i = 1; i <= 4; i++) {
			d.tap(cell.getChildByTag(1)).waitFor(0.5f);
			assertEquals(i, prefs.getInt("facebookDogCnt", 0));
		}
		assertTrue(!ShopData.getInstance().isUnlockCharacter("char003"));
		d.tap(cell.getChildByTag(1)).waitFor(0.5f);
		assertTrue(ShopData.getInstance().isUnlockCharacter("char003"));
		assertEquals(1, shows(d, "You invited five friends"));
	}

	@Test
	public void aStageClearIsSharedAndTheResultButtonChanges() {
		GameDriver d = login();
		GameScene.getInstance().gameStart(2);
		d.waitFor(3);
		// What the play layer does when the last goo of a 3-star clear arrives.
		GameCompleteLayer result = GameScene.getInstance().getGameCompleteLayer();
		// Eight seconds lets the result layer finish before tag 56 is tapped. Sharing removes that
		// button and toasts the shared message.
		result.show(3, 1200);
		d.waitFor(8);
		d.tap(result.getChildByTag(56)).waitFor(0.5f);
		assertNull(result.getChildByTag(56));
		assertEquals("Shared on Facebook.", ShadowToast.getTextOfLatestToast());
	}
}
