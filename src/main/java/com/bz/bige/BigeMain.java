/*
 * Main game activity, built on BigeActivity. onCreate stores this instance in a static field and
 * sets fullscreen, no title and landscape orientation. It then hands native code the root object,
 * the file access object, the files directory and the app version, and clears pending
 * notifications. Lifecycle callbacks forward to an optional static store-kit manager and an
 * analytics object. nativeOnStart and nativeOnStop are queued on the GL view's thread, and
 * isRunning records whether the activity is between onResume and onPause for bzAlarmReceiver. A
 * screen wake lock owned by setIdleTimerDisabled is released in onPause and acquired again in
 * onResume. The Back key opens a quit dialog.
 */
package com.bz.bige;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bz.bige.track.bzAnalytics;

import java.io.File;

public class BigeMain extends BigeActivity {
	public void setMainActivityClass(Class<?> activityClass) {
		mainActivityClassName = activityClass.getName();
	}
	public bzOesRoot getOesRoot() {
		return mOesRoot;
	}
	/**
	 * Protected so a subclass can replace the file setup; the bzAndroidFile instance is stored in
	 * a static field and also given to native code.
	 */
	protected void initAndroidFile(AssetManager aManager) {
		androidFile = new bzAndroidFile(aManager, getApplicationContext(), useExtensionApk);
		bigeJNI.nativeSetAndroidFile(androidFile);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("AppMain", "onCreate()");

		// Set before anything else so bzAlarmReceiver can read isRunning from this instance during
		// startup.
		bigeMain = this;
		this.isRunning = true;

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before any content view exists, so both window settings
		// come before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// SCREEN_ORIENTATION_SENSOR_LANDSCAPE needs Gingerbread or later.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ) {
			setRequestedOrientation( this.requestedOrientation );
		} 

		assetManager = getAssets();
		mOesRoot = new bzOesRoot(this);
		bigeJNI.nativeSetOesRoot(mOesRoot);

		this.initAndroidFile(assetManager);

		// The directory is created if missing; a failure is only logged, and native code still
		// receives the path.
		File path = getApplicationContext().getFilesDir();
		// 디렉토리 생성
		File dir = new File(path.toString());
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e("BigeMain", "create " + path.toString() + " fail!");
		}

		bigeJNI.nativeSetArchiveDir(path.toString());
		
		try{
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			// versionCode is an int, so it is turned into a decimal string, for example 12 becomes
			// "12", while versionName is passed unchanged.
			bigeJNI.nativeSetVersion(pi.versionCode+"");
			bigeJNI.nativeSetVersionString(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ERROR", "e="+e.toString());
		}
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, including those from bzAlarmReceiver,
		// once the game is open.
		nm.cancelAll();

	}
	
	 /**
	  * true acquires a screen-bright wake lock once; the null check stops a second acquire on a
	  * repeated call. false releases it if held and drops the reference, so onPause and onResume
	  * stop touching it.
	  */
	 public void setIdleTimerDisabled(boolean isIdleDisable) {
	     if(isIdleDisable){
	    	 if( this.mWakeLock == null){
				PowerManager pm = (PowerManager) getApplicationContext()
			        .getSystemService(Context.POWER_SERVICE);
			    this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakelock");
			    this.mWakeLock.acquire();
	         }
	     }else{
	    	 if( this.mWakeLock != null){
	    		 if( this.mWakeLock.isHeld()  )	this.mWakeLock.release(); 
	    		 this.mWakeLock =null;
	         }
	     }
	 }
	 
	@Override
	protected void onUserLeaveHint()
	{
		try {
			this.mWakeLock.release();	
		}
		catch(Exception e) {
			Log.e("Exception in on menu","exception on menu");
		}
		super.onUserLeaveHint();
	}
	 
	@Override
	protected void onPause() {
		Log.i("BigeMain", "onPause()");
		// Cleared before the pause so bzAlarmReceiver posts notifications from now on.
		this.isRunning = false;
		super.onPause();
		// The lock is released but the reference is kept, which is how onResume knows to acquire
		// it again.
		if ( (this.mWakeLock != null) &&  this.mWakeLock.isHeld() ) {
			this.mWakeLock.release(); 
		}

    }
	
    @Override
	protected void onResume() {
    	Log.i("BigeMain", "onResume()");
		this.isRunning = true;
		super.onResume();
        NotificationManager nm = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        nm.cancelAll();

		// Acquires again only if setIdleTimerDisabled(true) left a lock object, to balance the
		// release in onPause.
		if( this.mWakeLock != null)this.mWakeLock.acquire();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the store-kit manager runs in-activity (isUseStoreKitActivity false) it sees the
		// result first. Only if it returns false does BigeActivity handle it, which is where
		// RC_SIGN_IN sign-in results are processed. With no manager, the result goes straight to
		// BigeActivity.
		boolean result = false;
		if( isUseStoreKitActivity == false ) {
			if( mStoreKitManager != null ) {
				result = mStoreKitManager.onActivityResult(requestCode, resultCode, data);
			}
			else {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}
		if( result == false ) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	    
    @Override
	protected void onStart() {
		Log.i("BigeMain", "onStart()");
		if( isUseStoreKitActivity == false ) {
			if( mStoreKitManager != null )
				mStoreKitManager.onStart();
		}
        // BigeActivity.onStart reconnects the Google client here if a sign-in was requested.
        super.onStart();
        if(mAnalytics != null) 
        	mAnalytics.onStart();

        if( this.glView != null ) {
	    	// queueEvent runs the native call on the GL rendering thread rather than the UI
	    	// thread; with no GL view the native side gets no start notice.
	    	this.glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					bigeJNI.nativeOnStart();
				}
			});
        }
    }

    @Override
	protected void onRestart() {
    	Log.i("BigeMain", "onRestart()");
        super.onRestart();
    }

    @Override
	protected void onStop() {
    	Log.i("BigeMain", "onStop()");

		if( isUseStoreKitActivity == false ) {
			if( mStoreKitManager != null )
				mStoreKitManager.onStop();
		}
        
        // BigeActivity.onStop disconnects the Google client, after the store-kit manager has been
        // stopped.
        super.onStop();
        if(mAnalytics != null) 
        	mAnalytics.onStop();
        
        if( this.glView != null ) {
	    	this.glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					bigeJNI.nativeOnStop();
				}
			});
        }
    }
    
    @Override
    public void onDestroy() {
    	Log.i("BigeMain", "onDestroy()");

    	if( isUseStoreKitActivity == false ) {
    		if( mStoreKitManager != null )
    			mStoreKitManager.onDestroy();
    	}
    	
        if((this.mWakeLock != null) && (this.mWakeLock.isHeld()) ) {
        	this.mWakeLock.release();
        }
        
        super.onDestroy();
    }

    public void clickBackButton() {
    		
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key-down is consumed (true) unless it is passed to super. Back is handled here,
        // and other keys and all non-down actions go to the default dispatch.
        boolean ret = true;
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            ret = super.dispatchKeyEvent(event);
        }
        else {
            int keyCode = event.getKeyCode();
            if( keyCode == KeyEvent.KEYCODE_BACK) {
            	Log.i("BigeMain", "BACK pressed");
        		if(isBackTouched ) {
        		}
        		isBackTouched = true;
        		clickBackButton();
        		
        		String countryCode = mOesRoot.getCountryCode();
				Log.i("INFO", "back " + isBackTouched + " countryCode = [" + countryCode + "]");
				String[] msgs = new String[4];
				// The dialog text is Korean only for the exact code "ko"; any other code gets
				// English.
				if (countryCode.equals("ko")) {
					
					msgs[0] = "종료하시겠습니까?";
					msgs[1] = "예";
					msgs[2] = "아니오";
					msgs[3] = "종료";
				} else {
					msgs[0] = "Will you quit?";
					msgs[1] = "YES";
					msgs[2] = "NO";
					msgs[3] = "QUIT";
				}

				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
            	
         		alt_bld.setMessage(msgs[0]);
         		alt_bld.setPositiveButton(msgs[1],  new DialogInterface.OnClickListener() {
         			public void onClick(DialogInterface dialog, int which) {
         				isBackTouched = false;
         				// The task is moved to the back before ExitGame ends the activity and the
         				// process.
         				BigeMain.this.moveTaskToBack(true);
         				ExitGame(0);
         			}
         		});
         		alt_bld.setNegativeButton(msgs[2],  new DialogInterface.OnClickListener() {
         			public void onClick(DialogInterface dialog, int which) {
         				isBackTouched = false;
         				return;
         			}
         		});
         		AlertDialog alert = alt_bld.create();
         		alert.setTitle(msgs[3]);
         		alert.show();            	
            }
            else {
                ret = super.dispatchKeyEvent(event);
            }
        }
        
        return ret;
	}
	public void ExitGame(int i) {
			finish();
			System.exit(0);
		    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static BigeMain bigeMain = null;
	/**
	 * Static so it outlives this instance; when null, every store-kit step in the lifecycle and
	 * result handling is skipped.
	 */
	public static bzStoreKitManager mStoreKitManager = null;

	public static boolean isUseStoreKitActivity = false;
	protected int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

	public static String mainActivityClassName = null;
	public static int app_icon_id = -1;
    private boolean isBackTouched = false;
	private PowerManager.WakeLock mWakeLock = null;
    private bzOesRoot mOesRoot = null;

	protected static bzAndroidFile androidFile = null;
	static AssetManager assetManager;
	protected bzAnalytics mAnalytics = null;

	protected boolean useExtensionApk = false;
	/**
	 * Read from bzAlarmReceiver through bigeMain: true from onCreate or onResume until onPause.
	 */
	public boolean isRunning = false;
	protected GLSurfaceView glView = null;
	
	public static final int REQUEST_READ_PHONE_STATE = 1;
	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_READ_PHONE_STATE:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}
			}
		}
	}
}
