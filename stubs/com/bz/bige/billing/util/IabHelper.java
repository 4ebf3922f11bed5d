// Stand-in for the Play billing helper IabHelper (a billing service, not rebuilt here): billing is
// available, the products are those of catalog.tsv, and the store answers unpaid (user cancelled)
// unless a test has made the next purchase paid.
package com.bz.bige.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static boolean sNextPurchasePaid = false;

	/** For tests only: the next purchase is paid instead of cancelled. */
	public static void setNextPurchasePaid(boolean paid) {
		sNextPurchasePaid = paid;
	}

	private final Map<String, SkuDetails> mCatalog = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mOwned = new HashMap<String, Purchase>();

	public IabHelper(Context context, String publicKey) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				IabHelper.class.getResourceAsStream("catalog.tsv"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t");
				mCatalog.put(f[0], new SkuDetails(f[0], f[1], f[2]));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void enableDebugLogging(boolean enable, String tag) {
	}

	/**
	 * Reports success at once, before returning. The real helper binds to the Play billing service
	 * and calls the listener only after it connects.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(mCatalog, mOwned));
	}

	public SkuDetails getLocalPrice(String sku) {
		return mCatalog.get(sku);
	}

	/**
	 * Answers before returning, without a purchase screen, and pays only when the static flag is
	 * set, clearing it. The real helper starts the store's purchase screen and reports through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!sNextPurchasePaid) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
			return;
		}
		sNextPurchasePaid = false;
		Purchase purchase = new Purchase(sku, System.currentTimeMillis(), extraData);
		mOwned.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (mOwned.remove(purchase.getSku()) == null) {
			listener.onConsumeFinished(purchase,
					new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase,
					new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		}
	}

	// No purchase screen is ever shown, so no result is waited for.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
