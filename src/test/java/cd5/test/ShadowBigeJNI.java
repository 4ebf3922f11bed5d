/*
 * Robolectric shadow of bigeJNI that replaces each native method with a static one. Each call
 * appends its name and arguments to one shared list, which GameTest clears before each test and
 * the tests search with last().
 */
package cd5.test;

import com.bz.bige.bigeJNI;
import com.bz.bige.bzOesRoot;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Records what reaches the game's native side: one entry a call, its name then its arguments. */
@Implements(bigeJNI.class)
public class ShadowBigeJNI {
	/**
	 * Static, so it keeps calls from every test until cleared; entries are in call order.
	 */
	public static final List<List<Object>> calls = new ArrayList<>();

	/** The last call of that native, name first, or null. */
	public static List<Object> last(String name) {
		// Scans the whole list and keeps the last match, so a later call of the same native wins;
		// the result is null when nothing matched.
		List<Object> found = null;
		for (List<Object> call : calls) {
			if (call.get(0).equals(name)) found = call;
		}
		return found;
	}

	private static void record(Object... call) {
		// Arrays.asList keeps the name at index 0 and argument n at index n, which is how the
		// tests read them with get(n).
		calls.add(Arrays.asList(call));
	}

	@Implementation protected static void nativeSetOesRoot(bzOesRoot root) { record("nativeSetOesRoot", root); }
	@Implementation protected static void nativeSetArchiveDir(String path) { record("nativeSetArchiveDir", path); }
	@Implementation protected static void nativeSetVersion(String version) { record("nativeSetVersion", version); }
	@Implementation protected static void nativeOnPause() { record("nativeOnPause"); }
	@Implementation protected static void nativeOnStart() { record("nativeOnStart"); }
	@Implementation protected static void nativeOnStop() { record("nativeOnStop"); }
	@Implementation protected static void processGameCenterAuth(int status) { record("processGameCenterAuth", status); }

	@Implementation
	protected static void nativeOnClickDialogBox(int tag, int btnTag) {
		record("nativeOnClickDialogBox", tag, btnTag);
	}

	@Implementation
	protected static void nativeProductsRequest(String identifier, String title, float price, String priceString) {
		record("nativeProductsRequest", identifier, title, price, priceString);
	}

	@Implementation
	protected static void nativeOnPurchaseStateChange(int state, String orderId, int purchaseState) {
		record("nativeOnPurchaseStateChange", state, orderId, purchaseState);
	}

	@Implementation
	protected static void nativeOnPurchaseError(String identifier, int productType, String title, String description,
			int errorCode, int consumResult) {
		record("nativeOnPurchaseError", identifier, productType, title, description, errorCode, consumResult);
	}
}
