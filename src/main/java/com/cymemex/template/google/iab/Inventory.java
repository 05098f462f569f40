/*
 * Maps each SKU to its Purchase; IabHelper fills it through addPurchase and callers then read it.
 */
package com.cymemex.template.google.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items the user owns, as verified purchases by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public List<String> getAllOwnedSkus() {
		// Returns a copy, so changing the list does not touch the map.
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		// A second purchase with the same SKU replaces the first.
		mPurchaseMap.put(p.mSku, p);
	}
}
