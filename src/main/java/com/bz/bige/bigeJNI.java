/*
 * Declares the calls from Java into the game's native library; none have Java bodies, and a call
 * fails with UnsatisfiedLinkError if the library is not yet loaded. BigeMain passes its setup
 * objects and lifecycle events through these methods, and BigeActivity reports sign-in state
 * through processGameCenterAuth.
 */
package com.bz.bige;

import com.bz.bige.track.bzAnalytics;

public class bigeJNI {
		
	static native public void nativeSetAndroidFile(bzAndroidFile androidFile);
	static native public void nativeSetArchiveDir(String path);
	static native public void nativeSetOesRoot(bzOesRoot aOesRoot);
	static native public void nativeOnClickDialogBox(int tag, int btnTag);
	static native public void nativeOnPause();
	
	//StoreKit Code
	static native public void nativeSetStoreKitManager(bzStoreKitManager storeKitManager);
	static native public void nativeSetInitedStoreKit(boolean mInitedStoreKit);	
	static native public void nativeOnPurchaseStateChange(int transactionState, String orderId, int purchaseState);
	static native public void nativeProductsRequest(String identifier,String localizedTitle,float price,String priceString);
	static native public void nativeOnPurchaseError(String identifier,int productType, String localizedTitle, String localizedDescription,int errorCode, int consumResult);
	
	// Googleplay Code
	static native public void processGameCenterAuth(int status);
	
	static native public void nativeSetVersion(String appVersion);
	static native public void nativeSetVersionString(String appVersion);
	static native public void nativeSetGCMID(String gcmId);
	
	static native public void nativeSetAnalytics(bzAnalytics mAnalytics);	
	
	/**
	 * BigeMain calls these on the GL view's thread through queueEvent, not on the UI thread.
	 */
	static native public void nativeOnStart();
	static native public void nativeOnStop();
}
