// Stand-in for the Play billing helper's Purchase (a billing service, not rebuilt here): a paid
// product, unsigned, as no billing key exists here.
package com.bz.bige.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mSku;
	private final long mPurchaseTime;
	private final String mDeveloperPayload;

	public Purchase(String sku, long purchaseTime, String developerPayload) {
		mSku = sku;
		mPurchaseTime = purchaseTime;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		try {
			return new JSONObject().put("productId", mSku).put("purchaseTime", mPurchaseTime)
					.put("developerPayload", mDeveloperPayload).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSignature() {
		return "";
	}
}
