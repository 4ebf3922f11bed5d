// Stand-in for the Play billing helper's Inventory (a billing service, not rebuilt here): the
// catalog's products and the purchases owned.
package com.bz.bige.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> mSkuMap;
	private final Map<String, Purchase> mPurchaseMap;

	Inventory(Map<String, SkuDetails> skuMap, Map<String, Purchase> purchaseMap) {
		mSkuMap = new HashMap<String, SkuDetails>(skuMap);
		mPurchaseMap = new HashMap<String, Purchase>(purchaseMap);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
