/*
 * Android activity that loads the native game library, configures the app, and hands an OpenGL
 * view, an analytics tracker and a store manager to native code. The constructor sets the store
 * key and icon. onCreateView builds the view first, because both helpers are created with it, then
 * registers each helper over JNI.
 */
package com.bz.cd5.google;

import android.os.Bundle;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.billing.bzStoreKitManagerAndroid;
import com.bz.bige.track.bzAnalytics;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CD5 extends BigeMain {
	static {
		// Runs once when the class loads, so native methods are bound before any instance calls
		// them.
		System.loadLibrary("cocos2dcpp");
	}
	public CD5(){
		super();
		bzStoreKitManagerAndroid.setPublicyKey("YOUR_GOOGLE_PLAY_LICENSE_KEY");
		app_icon_id = R.drawable.icon;
		setMainActivityClass(CD5.class);
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    }
	@Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        glView =glSurfaceView;
        //analytics
        mAnalytics=new bzAnalytics(this,glSurfaceView);
        
        bigeJNI.nativeSetAnalytics(mAnalytics);
        //storekit
    	isUseStoreKitActivity=false;
        bzStoreKitManagerAndroid BzStoreKitAndroid=new bzStoreKitManagerAndroid(this,glSurfaceView);
        // Cleared first so only the six SKUs below are offered.
        BzStoreKitAndroid.clearAvaiableSku();
        BzStoreKitAndroid.addAvaiableSku("cd5.lifestone_45");
        BzStoreKitAndroid.addAvaiableSku("cd5.lifestone_80");
        BzStoreKitAndroid.addAvaiableSku("cd5.lifestone_165");
        BzStoreKitAndroid.addAvaiableSku("cd5.lifestone_350");
        BzStoreKitAndroid.addAvaiableSku("cd5.lifestone_900");
        BzStoreKitAndroid.addAvaiableSku("cd5.lifestone_2000");
        try{
        	BzStoreKitAndroid.initStoreKit();
        }catch(Exception e){
		}
        mStoreKitManager=BzStoreKitAndroid;
        bigeJNI.nativeSetStoreKitManager(mStoreKitManager);       
        return glSurfaceView;
    }
	@Override
    public void clickBackButton(){
    	// Queued to the GL thread so the native pause runs alongside the renderer, not on the UI
    	// thread.
    	runOnGLThread(new Runnable(){
			@Override
			public void run() {
				bigeJNI.nativeOnPause();
			}
    	});
    }
    
}
