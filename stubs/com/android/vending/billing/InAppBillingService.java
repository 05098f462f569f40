// Stand-in for the Play Store's in-app billing service (API v3), the bound service behind the intent
// com.android.vending.billing.InAppBillingService.BIND, with its purchase screen. It answers unpaid: nothing is
// owned and every purchase ends cancelled. Only a test's own call (setBought) makes it report an item as bought;
// it holds no store key, so what it reports is unsigned. It is in no manifest: the running game, like a device
// without the store, has no billing service.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {
	private static final int BILLING_OK = 0;
	private static final int BILLING_USER_CANCELED = 1;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int BILLING_ITEM_NOT_OWNED = 8;

	/** sku -> time it was reported bought; set only by setBought. */
	private final Map<String, Long> bought = new LinkedHashMap<String, Long>();

	/** Test use only: from now on this service reports sku as bought (owned, and its purchase goes through). */
	public synchronized void setBought(String sku) {
		bought.put(sku, System.currentTimeMillis());
	}

	private synchronized String purchaseData(String packageName, String sku, String payload) {
		Long time = bought.get(sku);
		if (time == null) {
			return null;
		}
		try {
			return new JSONObject().put("orderId", "standin." + time).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", time).put("purchaseState", 0)
					.put("developerPayload", payload).put("purchaseToken", token(sku)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String token(String sku) {
		return "standin.token." + sku;
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? BILLING_OK : BILLING_UNAVAILABLE;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Intent buy = new Intent(InAppBillingService.this, BuyActivity.class)
					.putExtra("INAPP_PURCHASE_DATA", purchaseData(packageName, sku, developerPayload));
			Bundle b = new Bundle();
			// Always OK, even for an sku already reported bought, where the Play Store's
			// getBuyIntent answers ITEM_ALREADY_OWNED (7) with no intent.
			b.putInt("RESPONSE_CODE", BILLING_OK);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		// type and continuationToken are ignored: every bought sku comes back in one page with no
		// INAPP_CONTINUATION_TOKEN, whether inapp or subs was asked for.
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (InAppBillingService.this) {
				for (String sku : bought.keySet()) {
					skus.add(sku);
					// The developerPayload here is always empty, unlike the Play Store, which
					// returns the payload given when the item was bought.
					data.add(purchaseData(packageName, sku, ""));
					signatures.add("");
				}
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", BILLING_OK);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (InAppBillingService.this) {
				for (String sku : bought.keySet()) {
					if (token(sku).equals(purchaseToken)) {
						bought.remove(sku);
						return BILLING_OK;
					}
				}
			}
			return BILLING_ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The store's purchase screen. No payment is taken: it ends cancelled unless the service gave it the data of
	 * an item reported bought.
	 */
	public static class BuyActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			String data = getIntent().getStringExtra("INAPP_PURCHASE_DATA");
			if (data == null) {
				setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", BILLING_USER_CANCELED));
			} else {
				setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", BILLING_OK)
						.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", ""));
			}
			finish();
		}
	}
}
