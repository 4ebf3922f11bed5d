// Stand-in for the Play billing helper's SkuDetails (a billing service, not rebuilt here): one
// product of the catalog in catalog.tsv.
package com.bz.bige.billing.util;

public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mPrice;

	public SkuDetails(String sku, String title, String price) {
		mSku = sku;
		mTitle = title;
		mPrice = price;
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + mSku + " " + mTitle + " " + mPrice;
	}
}
