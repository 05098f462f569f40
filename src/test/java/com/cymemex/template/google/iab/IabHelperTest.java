/*
 * Tests IabHelper setup, inventory query and purchase flow under Robolectric, with and without an
 * InAppBillingService that the package manager resolves as the store's billing service, and then
 * drives the game's shop dialog through EntryActivity. Listener callbacks are recorded in calls as
 * argument arrays, and next() pumps the main looper until exactly one more arrives, so each
 * asynchronous step is followed by one next(). bindStandIn must run before startSetup for setup to
 * succeed. A purchase goes through launchPurchaseFlow, then the purchase screen's answer, then
 * handleActivityResult.
 */
package com.cymemex.template.google.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.cymemex.beans.EntryActivity;
import com.cymemex.beans.GameDriver;
import com.cymemex.beans.shop.ShopChracterCell;
import com.cymemex.beans.shop.ShopData;
import com.cymemex.beans.shop.ShopItemDialog;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	// The game's own placeholder key (EntryActivity).
	private final IabHelper helper = new IabHelper(app, "YOUR_BASE64_ENCODED_PUBLIC_KEY", new Handler(Looper.getMainLooper()));
	/**
	 * Each entry holds one listener call's arguments: [result] for setup, [result, inventory] for
	 * a query, [result, purchase] for a purchase.
	 */
	private final List<Object[]> calls = new ArrayList<Object[]>();

	private final IabHelper.OnIabSetupFinishedListener onSetup = new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result) { calls.add(new Object[] {result}); }
	};
	private final IabHelper.QueryInventoryFinishedListener onInventory = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) { calls.add(new Object[] {result, inv}); }
	};
	private final IabHelper.OnIabPurchaseFinishedListener onPurchase = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase info) { calls.add(new Object[] {result, info}); }
	};

	/** Runs the main looper until the next listener call arrives; returns it. */
	private Object[] next() throws InterruptedException {
		int n = calls.size();
		// Idles the main looper every 5 ms until the list grows or 5 s pass; the assertion below
		// fails if no call arrived, or if more than one did.
		for (long end = System.currentTimeMillis() + 5000; calls.size() == n && System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(n + 1, calls.size());
		return calls.get(n);
	}

	/** The device has the store's billing service: the stand-in, which takes no payment. */
	public static InAppBillingService bindStandIn() {
		Application app = RuntimeEnvironment.getApplication();
		// Both registrations are needed: the resolve info lets the bind intent resolve to this
		// service, and the binder from onBind is what the helper receives on binding; without them
		// setup reports billing unavailable, as the first test expects.
		InAppBillingService service = Robolectric.setupService(InAppBillingService.class);
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = InAppBillingService.class.getName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), service.onBind(bind));
		return service;
	}

	/** The answer of the stand-in's purchase screen that act opened last. */
	private static ShadowActivity standInAnswer(Activity act) {
		// The helper opens the purchase screen through an intent sender. The shadow records that
		// request, the pending intent's saved intent is the screen's intent, and building
		// BuyActivity with it runs the screen so its result code and intent can be read.
		ShadowActivity.IntentSenderRequest request = shadowOf(act).getLastIntentSenderRequest();
		Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
		return shadowOf(Robolectric.buildActivity(InAppBillingService.BuyActivity.class, screen).setup().get());
	}

	/** Buys sku: the stand-in's purchase screen answers and its result goes to handleActivityResult. */
	private IabResult buy(String sku) throws InterruptedException {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		helper.launchPurchaseFlow(act, sku, 10001, onPurchase);
		ShadowActivity answer = standInAnswer(act);
		// A request code other than the 10001 given to launchPurchaseFlow is refused with false,
		// and only the matching code fires the purchase listener.
		assertFalse(helper.handleActivityResult(10002, answer.getResultCode(), answer.getResultIntent()));
		assertTrue(helper.handleActivityResult(10001, answer.getResultCode(), answer.getResultIntent()));
		Object[] call = next();
		// In both purchase outcomes reached here, cancelled and verification failed, the listener
		// gets no Purchase.
		assertNull(call[1]);
		return (IabResult) call[0];
	}

	@Test
	public void setupWithoutBillingServiceReportsUnavailable() throws Exception {
		helper.startSetup(onSetup);
		assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, ((IabResult) next()[0]).getResponse());
		helper.startSetup(onSetup);
		// A second setup attempt fails again and still leaves isSetupDone false.
		assertTrue(((IabResult) next()[0]).isFailure());
		assertFalse(helper.isSetupDone());
	}

	@Test
	public void standInOwnsNothingAndPurchaseEndsCancelled() throws Exception {
		bindStandIn();
		helper.startSetup(onSetup);
		assertTrue(((IabResult) next()[0]).isSuccess());
		assertTrue(helper.isSetupDone());
		helper.queryInventoryAsync(onInventory);
		Object[] call = next();
		assertTrue(((IabResult) call[0]).isSuccess());
		assertTrue(((Inventory) call[1]).getAllOwnedSkus().isEmpty());
		// The screen's answer for any sku is read by the helper as a user cancellation.
		assertEquals(IabHelper.IABHELPER_USER_CANCELLED, buy("prod0001").getResponse());
	}

	@Test
	public void reportedPurchaseFailsSignatureCheck() throws Exception {
		// setBought makes the service report char002 as owned, so both the purchase result and the
		// inventory query come back as verification failures, and the inventory passed to the
		// listener is null.
		bindStandIn().setBought("char002");
		helper.startSetup(onSetup);
		next();
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, buy("char002").getResponse());
		helper.queryInventoryAsync(onInventory);
		Object[] call = next();
		assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, ((IabResult) call[0]).getResponse());
		assertNull(call[1]);
	}

	@Test
	public void itemDialogPurchaseThroughStandInEndsCancelledWithNoBalloons() {
		bindStandIn();
		GameDriver game = GameDriver.start().waitFor(0.1f);
		// No toast is expected once the game has started with the billing service bound.
		assertNull(ShadowToast.getTextOfLatestToast());
		int before = ShopData.getInstance().getItemCount();
		ShopItemDialog dialog = ShopItemDialog.getInstance();
		dialog.create();
		// Tapping the tag-1 child of the dialog's tag-5 child starts a purchase. The screen's
		// answer is then handed to the activity with request code 10001, the code the purchase
		// flow uses.
		game.waitFor(0.1f).tap(dialog.getChildByTag(5).getChildByTag(1));
		ShadowActivity answer = standInAnswer(game.activity);
		game.activity.onActivityResult(10001, answer.getResultCode(), answer.getResultIntent());
		game.waitFor(0.1f);
		// A cancelled purchase closes the dialog and leaves the balloon count unchanged.
		assertFalse(dialog.isRunning());
		assertEquals(before, ShopData.getInstance().getItemCount());
	}

	@Test
	public void shopGivenSuccessfulPurchaseAddsBalloonsAndUnlocksCharacter() throws Exception {
		GameDriver game = GameDriver.start().waitFor(0.1f);
		final Purchase paid = new Purchase("inapp", "{\"productId\":\"given\",\"purchaseToken\":\"t\"}", "given by the test");
		// Reflection swaps EntryActivity's private iabHelper for an anonymous subclass. It reports
		// setup done and an empty inventory, and answers every purchase synchronously with success
		// and paid; consumeAsync does nothing, so no consume callback ever reaches the game.
		Field field = EntryActivity.class.getDeclaredField("iabHelper");
		field.setAccessible(true);
		field.set(game.activity, new IabHelper(app, "", new Handler(Looper.getMainLooper())) {
			public boolean isSetupDone() { return true; }
			public void queryInventoryAsync(QueryInventoryFinishedListener l) { l.onQueryInventoryFinished(new IabResult(0, null), new Inventory()); }
			public void launchPurchaseFlow(Activity act, String sku, int rc, OnIabPurchaseFinishedListener l) { l.onIabPurchaseFinished(new IabResult(0, null), paid); }
			public void consumeAsync(Purchase p, OnConsumeFinishedListener l) {}
		});
		int before = ShopData.getInstance().getItemCount();
		ShopItemDialog dialog = ShopItemDialog.getInstance();
		dialog.create();
		game.waitFor(0.1f).tap(dialog.getChildByTag(5).getChildByTag(3));
		// One tap on the tag-3 child raises getItemCount by exactly 27, with no looper idling
		// needed because the replaced helper answers synchronously.
		assertEquals(before + 25 + 2, ShopData.getInstance().getItemCount());

		// Index 1 of the character list is the one checked as char002.
		ShopChracterCell cell = new ShopChracterCell(ShopData.getInstance().getCharInfoList().get(1));
		game.scene().addChild(cell);
		assertFalse(ShopData.getInstance().isUnlockCharacter("char002"));
		// The buy button goes through the same replaced helper, so the success answer unlocks the
		// character at once.
		cell.onClickBuyButton(null);
		assertTrue(ShopData.getInstance().isUnlockCharacter("char002"));
	}
}
