/*
 * Checks the store path that the native side reaches through the static BigeMain.mStoreKitManager,
 * against IabHelper's catalog and its next-purchase flag.
 */
package cd5.test;

import static org.junit.Assert.*;

import com.bz.bige.BigeMain;
import com.bz.bige.billing.util.IabHelper;
import com.bz.bige.bzStoreKitManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Prices and purchases, as the native side asks BigeMain.mStoreKitManager. */
public class StoreTest extends GameTest {
	@Test
	public void pricesAndPurchases() {
		bzStoreKitManager store = BigeMain.mStoreKitManager;
		assertTrue(store.isCanUseStore());

		// The whole recorded call is compared, which fixes the order of the four values passed on.
		// An id missing from the catalog sends no call.
		store.requestProductData("cd5.lifestone_80");
		assertEquals(Arrays.asList("nativeProductsRequest", "80 Lifestones", "$1.99", -1f, "cd5.lifestone_80"),
				ShadowBigeJNI.last("nativeProductsRequest"));
		ShadowBigeJNI.calls.clear();
		store.requestProductData("cd5.unknown");
		assertNull(ShadowBigeJNI.last("nativeProductsRequest"));

		// Index 5 is the errorCode argument. An unpaid purchase reports USER_CANCELED, while a
		// paid one should report -1818 with no purchase state change.
		store.requestPurchase("cd5.lifestone_45");
		List<Object> error = ShadowBigeJNI.last("nativeOnPurchaseError");
		assertEquals("cd5.lifestone_45", error.get(1));
		assertEquals(IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED, error.get(5));

		IabHelper.setNextPurchasePaid(true);
		store.requestPurchase("cd5.lifestone_45");
		error = ShadowBigeJNI.last("nativeOnPurchaseError");
		assertEquals("cd5.lifestone_45", error.get(1));
		assertEquals(-1818, error.get(5));
		assertNull(ShadowBigeJNI.last("nativeOnPurchaseStateChange"));
	}
}
