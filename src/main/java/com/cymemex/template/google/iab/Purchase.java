/*
 * Extracts the SKU and purchase token once in the constructor and keeps the raw JSON and signature
 * alongside them.
 */
package com.cymemex.template.google.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON data and the signature over that data.
 */
public class Purchase {
	final String mItemType;
	final String mSku;
	final String mToken;
	final String mOriginalJson;
	final String mSignature;

	Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		// optString does not throw on a missing key; consumeAsync rejects a purchase whose token
		// comes out empty.
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
