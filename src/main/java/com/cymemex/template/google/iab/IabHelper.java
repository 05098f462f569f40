/*
 * Wraps the Play billing service's v3 interface for in-app items. startSetup binds the service,
 * and only when isBillingSupported answers OK does it store the service in mService and set
 * mSetupDone; every later call reads that state. launchPurchaseFlow starts the store's purchase
 * screen and keeps its request code and listener pending until handleActivityResult takes the
 * screen's result, checks its signature and reports it. queryInventoryAsync and consumeAsync make
 * their remote calls on a new thread. Setup must finish before any other call can succeed, and
 * dispose or a disconnect clears the service again.
 */
package com.cymemex.template.google.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * In-app billing (API v3) through the Play billing service. Every listener is called through the
 * Handler given to the constructor. Purchases and owned items count only when their signature
 * verifies against the app's public key.
 */
public class IabHelper {
	/**
	 * Codes the billing service itself returns; only OK and BILLING_UNAVAILABLE are named, because
	 * they are the only ones this class tests for or produces.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Codes this class makes for its own failures; they run down from -1001 so that
	 * getResponseDesc finds each one's text at index -1000 - code, for example index 3 for -1003.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/**
	 * The item type passed to every billing call; no other type is ever requested.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Bundle and Intent extra key for the service's response code; responseCode reads a missing
	 * value as OK.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	private final Handler mHandler;
	private boolean mDebugLog;
	/**
	 * Written by the binder callbacks and read on worker threads in queryPurchases and
	 * consumeAsync, hence volatile; each reader copies mService into a local once, so a disconnect
	 * cannot turn it null between the check and the use.
	 */
	private volatile boolean mSetupDone;
	private volatile IInAppBillingService mService;
	/**
	 * Non-null from the bind in startSetup until unbind, even while the service is still
	 * connecting or after its check failed.
	 */
	private ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the one pending purchase; a second launchPurchaseFlow replaces
	 * both, so only the latest purchase's result is reported.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey, Handler handler) {
		// The binding in startSetup is tied to the application context rather than to an Activity
		// passed in; the fallback covers a context whose getApplicationContext is null.
		mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		mSignatureBase64 = base64PublicKey;
		mHandler = handler;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	/**
	 * Binds the billing service and checks that it supports in-app items. Where no service answers
	 * the intent, the listener gets BILLING_UNAVAILABLE. May be called again after a failure.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Drops any earlier binding first, so calling startSetup again after a failure never
		// leaves two connections bound.
		unbind();
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When no installed service handles the intent, the listener is answered at once instead
		// of binding.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			post(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Later calls report "Billing not set up" until startSetup runs again;
				// mServiceConn stays set, so unbind still releases it.
				mService = null;
				mSetupDone = false;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				IInAppBillingService s = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					// 3 is the billing API version that every call in this class asks for.
					int response = s.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				// Only a successful check publishes the service; on any other answer the binding
				// stays in place, but every other method still sees mService as null.
				if (result.isSuccess()) {
					mService = s;
					mSetupDone = true;
				}
				post(listener, result);
			}
		};
		// The outcome arrives later in onServiceConnected, and isSetupDone stays false until then.
		mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose() {
		logDebug("Disposing.");
		unbind();
		mPurchaseListener = null;
	}

	private void unbind() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mSetupDone = false;
	}

	/**
	 * Opens the store's purchase screen for sku; its result comes back through
	 * handleActivityResult with requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		IInAppBillingService service = mService;
		// Null before setup succeeds, after a failed check, after a disconnect and after dispose.
		if (service == null) {
			post(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "Billing not set up."), null);
			return;
		}
		try {
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = service.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			// A Bundle without a numeric response code counts as OK here.
			int response = responseCode(buyIntentBundle.get(RESPONSE_CODE));
			if (response != BILLING_RESPONSE_RESULT_OK) {
				post(listener, new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored only once a usable buy intent exists, so handleActivityResult ignores results
			// while nothing is pending.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The fill-in Intent is empty and flagsMask, flagsValues and extraFlags are all zero,
			// so the buy intent is sent unchanged.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			// Clears the pending listener so that a stray result for this request code is not
			// reported to it.
			mPurchaseListener = null;
			post(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			// getBuyIntent throws this before any pending state is set, so there is nothing to
			// clear.
			post(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the purchase screen's result. Returns false for any result that is not for the pending
	 * purchase's request code. A purchase that fails the signature check ends in failure with no
	 * Purchase.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Returning false leaves the result to the caller; true means this helper has taken it and
		// the listener is answered.
		if (requestCode != mRequestCode || listener == null) {
			return false;
		}
		// Cleared before reporting, so each pending purchase is answered once even if the same
		// result arrives again.
		mPurchaseListener = null;
		if (data == null) {
			post(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A result with no extras, or with no RESPONSE_CODE in them, counts as OK here; resultCode
		// still decides the branch below.
		int responseCode = responseCode(data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE));
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// A purchase needs both codes to be OK. For example, RESULT_OK with responseCode 7 falls
		// to the next branch and reports 7, while RESULT_CANCELED reports IABHELPER_USER_CANCELLED
		// whatever responseCode holds.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				post(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			try {
				// The JSON is parsed before the signature check so that a failure message can name
				// the SKU; a JSONException goes to the catch below, with no Purchase reported.
				Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
				if (!verifyPurchase(purchaseData, dataSignature)) {
					post(listener, new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.mSku), null);
					return true;
				}
				post(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} catch (JSONException e) {
				post(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			post(listener, new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			logDebug("Purchase canceled - Response: " + getResponseDesc(responseCode));
			post(listener, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			// Reached for any resultCode other than RESULT_OK and RESULT_CANCELED.
			post(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/** Queries the owned items on a worker thread; only verified purchases enter the Inventory. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Each call gets its own thread and its own Inventory, so several queries may run at once.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				final IabResult result = queryPurchases(inv);
				mHandler.post(new Runnable() {
					public void run() {
						// The Inventory is handed over only on success, so a verification failure
						// gives null even though the verified items were added to it.
						listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
					}
				});
			}
		}).start();
	}

	/**
	 * Fills inv page by page. It returns OK, the service's error code, a helper error code, or
	 * IABHELPER_VERIFICATION_FAILED when any item failed its signature check. On an early return,
	 * inv keeps the items from earlier pages.
	 */
	private IabResult queryPurchases(Inventory inv) {
		IInAppBillingService service = mService;
		if (service == null) {
			return new IabResult(IABHELPER_UNKNOWN_ERROR, "Billing not set up.");
		}
		boolean verificationFailed = false;
		String continueToken = null;
		try {
			do {
				// A null continueToken asks for the first page; each later call passes the token
				// from the previous page.
				Bundle ownedItems = service.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = responseCode(ownedItems.get(RESPONSE_CODE));
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory (querying owned items).");
				}
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				if (purchaseDataList == null || signatureList == null) {
					return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
				}
				// Item i of a page is paired with signature i of the same page.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					if (verifyPurchase(purchaseData, signature)) {
						// A JSONException from the Purchase constructor ends the whole query with
						// IABHELPER_BAD_RESPONSE.
						inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
					} else {
						Log.w(TAG, "Purchase signature verification FAILED. Not adding item.");
						verificationFailed = true;
					}
				}
				// The loop stops when the service sends no token or an empty one.
				continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		// Unverified items are left out, yet the whole query then reports failure.
		return verificationFailed
				? new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (querying owned items).")
				: new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Consumes purchase on a worker thread so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult r;
				IInAppBillingService service = mService;
				// Checked before the service, so a purchase without a token is reported as such
				// even when billing is not set up.
				if (TextUtils.isEmpty(purchase.mToken)) {
					r = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.mSku);
				} else if (service == null) {
					r = new IabResult(IABHELPER_UNKNOWN_ERROR, "Billing not set up.");
				} else {
					try {
						int response = service.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
						r = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.mSku);
					} catch (RemoteException e) {
						r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
					}
				}
				final IabResult result = r;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/** A text for a billing service response code or one of IabHelper's own codes. */
	public static String getResponseDesc(int code) {
		String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] iabHelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
				+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error").split("/");
		// The tables are indexed by code. Code -1005 gives index 5, "-1005:User cancelled". Code
		// -2000 gives index 1000, which is past the table, so it reads "-2000:Unknown IAB Helper
		// Error". Code 9 is past iabMsgs and gives "9:Unknown".
		if (code <= -1000) {
			int index = -1000 - code;
			if (index >= 0 && index < iabHelperMsgs.length) {
				return iabHelperMsgs[index];
			}
			return String.valueOf(code) + ":Unknown IAB Helper Error";
		} else if (code < 0 || code >= iabMsgs.length) {
			return String.valueOf(code) + ":Unknown";
		}
		return iabMsgs[code];
	}

	/** True only when signature is the SHA1withRSA signature of signedData under the app's public key. */
	private boolean verifyPurchase(String signedData, String signature) {
		// Any empty input fails verification before a key is built.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			// The key is decoded and built on every call from base64 X.509 public key bytes.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Purchase verification failed: " + e);
			return false;
		}
	}

	/**
	 * A code stored as any Number type is accepted, so a Long 5 reads as 5; anything that is not a
	 * Number, including null for a missing key, reads as OK.
	 */
	private static int responseCode(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Both post overloads defer the callback through mHandler, so a listener never runs inside the
	 * call that reported it, even for errors found at once.
	 */
	private void post(final OnIabSetupFinishedListener listener, final IabResult result) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	private void post(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase purchase) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
