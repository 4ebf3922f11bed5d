/*
 * Base for in-app store backends: subclasses supply availability checks, product queries,
 * purchases, setup and lifecycle handling, while this class holds the activity, the GL view and an
 * initialised flag that starts true.
 */
package com.bz.bige;

import android.content.Intent;
import android.opengl.GLSurfaceView;

public abstract class bzStoreKitManager {
	
	protected BigeMain mAppMain;
    protected GLSurfaceView mGLview;

    private boolean mIsInitedStorekit = true;
    
	public bzStoreKitManager(BigeMain appMain, GLSurfaceView glView) {
		mAppMain = appMain;
        mGLview = glView;
	
	}
	
	public abstract boolean isCanUseStore();
	
	public abstract boolean requestProductData(String productsSet);
	
	public abstract boolean requestPurchase(String sku);
	
	public abstract void initStoreKit();
	
	public void startStoreKit() {
		
	}

	public abstract void onDestroy();

	public abstract void onStop();

	public abstract void onStart();

	public void onResume() {
		
	}


	// Subclasses may handle the activity result; returns true if it was handled
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        return false;
    }

    
    public boolean isInitedStoreKit() {
    	return mIsInitedStorekit;
    }
    
    /**
     * Updates the Java flag and pushes the same value to the native side through bigeJNI;
     * isInitedStoreKit reads only the Java copy.
     */
    public void setInitedStoreKit(boolean isInited) {
    	mIsInitedStorekit = isInited;
    	bigeJNI.nativeSetInitedStoreKit(isInited);            
    }

}
