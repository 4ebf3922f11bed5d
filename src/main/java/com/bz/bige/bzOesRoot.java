/*
 * Exposes device facts, memory, network state, HTTP requests, file downloads, scheduled
 * notifications and modal dialogs on Android, each method wrapping a platform service reached
 * through the BigeMain activity given to the constructor. The phone-state getters first call
 * requireReadPhoneStatePermission and return a fallback ("" or "unsupported") while the permission
 * is missing or when the telephony call throws. Toasts, dialogs and URL opening are posted with
 * runOnUiThread, so those methods return before the UI work runs. Scheduled alarms share the
 * pushIds set so cancelAllNotification can reach them. Message boxes share a queue of ids that
 * ties each call to the dialog it shows.
 */
package com.bz.bige;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

/**
 * One instance per activity; every system service is looked up again on each call except
 * ActivityManager, which is cached in the constructor.
 */
public class bzOesRoot {
	
	// network
	static final int NET_STATE_NONE = 0;
	/**
	 * Values returned by getNetworkStatus; NET_STATE_CONNECT means an active connection that is
	 * neither the mobile nor the Wi-Fi network.
	 */
	static final int NET_STATE_MOBILE = 1;
	static final int NET_STATE_WIFI = 2;
	static final int NET_STATE_CONNECT = 4;

	private BigeMain mActivity = null;
	/**
	 * Reused by getAvailMem and getTotalMem, which refill it from mActivityManager on every call,
	 * so its values are current only right after one of them runs.
	 */
	private ActivityManager.MemoryInfo mInfo = null;
	private ActivityManager mActivityManager = null;
	
	/**
	 * Holds the URL most recently passed to openUrl.
	 */
	String _openUrl = "";
	

	// =============================================================================
	// public
	// =============================================================================
	public bzOesRoot(BigeMain activity) {
		mActivity = activity;
		mActivityManager = (ActivityManager)(activity.getSystemService(Context.ACTIVITY_SERVICE));
		mInfo = new ActivityManager.MemoryInfo();
	}


	public void setFps(int fps) {
		
	}
	
    public String getNetworkOperatorName() {
    	// A true result means the permission was missing and has just been requested; the answer
    	// arrives later through the activity, so this call gives up with an empty name.
    	if (requireReadPhoneStatePermission())
    		return "";
    	
    	try {
			TelephonyManager tel = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			// Only GSM and CDMA phones report an operator name; SIP phones and devices with no
			// radio get an empty string.
			switch(tel.getPhoneType()) {
				case TelephonyManager.PHONE_TYPE_GSM:
				case TelephonyManager.PHONE_TYPE_CDMA:
					return tel.getNetworkOperatorName();
				case TelephonyManager.PHONE_TYPE_SIP:
				case TelephonyManager.PHONE_TYPE_NONE:
				default:
					return "";
			}
			
		} catch (SecurityException ex) { // when permission is disapproved
			
		}catch (Exception ex) {
			
		}
		return "";
    }

    public String getDeviceID() {
    	// "unsupported" covers both a pending permission request and any exception from
    	// getDeviceId.
    	if (requireReadPhoneStatePermission())
    		return "unsupported";
    	
    	try {
			TelephonyManager tel = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			return tel.getDeviceId();
			
		} catch (SecurityException ex) { // when permission is disapproved
			
		}catch (Exception ex) {
			
		}

		return "unsupported";
    }
    
    public String getDeviceName() {
    	return android.os.Build.DEVICE;
    }

    public String getDeviceModel() {
    	return android.os.Build.MODEL;
    }

    /**
     * Returns true when READ_PHONE_STATE is not granted, after firing the asynchronous system
     * request with BigeMain.REQUEST_READ_PHONE_STATE, and false when it is already granted.
     * Callers treat true as "not available now" and return their fallback, so a later call made
     * after the user grants it is the first to get real data.
     */
    private boolean requireReadPhoneStatePermission() {
        // Here, mActivity is the current activity
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) { // if permission is not granted
        	// request permission
       
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                    Manifest.permission.READ_PHONE_STATE)) {
            	// The rationale toast appears only when the platform reports an earlier denial; it
            	// must be built on the UI thread, and its text is Korean when getCountryCode()
            	// returns "ko", English otherwise.
            	mActivity.runOnUiThread(new Runnable() { 
                    @Override
                    public void run() {
                		String msg;
                		if (getCountryCode().equals("ko"))
                			msg = "CSCODE확인을 위해서 폰상태를 읽는 권한이 필요합니다.";
                		else 
                			msg = "We require READ_PHONE_STATE permission for CSCODE";
                		
                        Toast toast = Toast.makeText(mActivity.getBaseContext(), 
                                    	msg, Toast.LENGTH_LONG);
                            toast.show();
                    }
            	});
            }

            // Request the permission.
            ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        BigeMain.REQUEST_READ_PHONE_STATE);
            return true;
        }
       
        return false;
        
    }
    
    public String getUUID() {
    	if (requireReadPhoneStatePermission())
    		return "unsupported";
    	
        try {
            final TelephonyManager tm = (TelephonyManager) mActivity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            
            // Concatenating with "" turns a null result into the text "null", so the hashCode
            // calls below never meet a null.
            final String tmDevice = "" + tm.getDeviceId();
            final String tmSerial = "" + tm.getSimSerialNumber();
            final String androidId = "" + android.provider.Settings.Secure.getString(mActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    
            // High 64 bits come from the Android ID hash; low 64 bits hold the device-id hash in
            // their upper half and the SIM-serial hash in their lower half. The mask stops sign
            // extension: a serial hash of -1 adds 0x00000000FFFFFFFF instead of setting all 64
            // bits and wiping out the device-id part. Equal inputs always give the same UUID
            // string.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            return deviceUuid.toString();
        } catch (SecurityException ex) { // when permission is disapproved
        	
        } catch (Exception ex) {
        }
        
        return "unsupported";
    }

	public void vibrate() {
	   Vibrator v = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
	   v.vibrate(300); // milliseconds        
	}

	public String getPhoneNumber() {
    	// Falls back to "" while the permission is pending or when the telephony call throws.
    	if (requireReadPhoneStatePermission())
    		return "";
    	
    	try {
			TelephonyManager tel = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			return tel.getLine1Number();
			
		} catch (SecurityException ex) { // when permission is disapproved
		}
		catch (Exception ex) {
			
		}
		return "";
    }
	
	public long getAvailMem() {
		// availMem is the free memory in bytes that the system reports at this moment.
		mActivityManager.getMemoryInfo(mInfo);
		return mInfo.availMem;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public long getTotalMem() {
		// MemoryInfo.totalMem exists only from Jelly Bean on, so older systems get 0 instead of a
		// lookup of a missing field.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return 0;
	
		mActivityManager.getMemoryInfo(mInfo);
		return mInfo.totalMem;
	}
	
    public void openUrl(final String url) {
    	// The runnable opens this call's url, whatever later calls set the field to.
    	_openUrl = url;
        mActivity.runOnUiThread(new Runnable() { 
            @Override
            public void run() {
            	// ACTION_VIEW lets the system choose the app that handles the URI's scheme, such
            	// as a browser for an http link.
            	Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            	mActivity.startActivity(goToMarket);
            }
        });    

    }

	/**
	 * Returns a language code: "zh-Hans" only for the exact zh_CN locale (zh_TW yields "zh"), "ja"
	 * for Japanese, otherwise Locale.getLanguage(), e.g. "ko" for Korean, which
	 * requireReadPhoneStatePermission checks.
	 */
	public String getCountryCode() {
		Locale sysLocale = mActivity.getResources().getConfiguration().locale;
   
		String langCode = null;
		if (sysLocale.equals(Locale.SIMPLIFIED_CHINESE))   
		    langCode = "zh-Hans";
		else if (sysLocale.equals(Locale.JAPANESE))
		    langCode = "ja";
		else
			langCode = sysLocale.getLanguage();
		
		return langCode;
	}
    
    public int getAndroidOsVersion () {
    	return Build.VERSION.SDK_INT;
    }
    
    private boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    
    /**
     * Large or xlarge screens.
     */
    private boolean isTablet(Context context) {
        // SCREENLAYOUT_SIZE_MASK keeps only the size bits, whose values rise small < normal <
        // large < xlarge, so >= LARGE accepts both large and xlarge.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    public boolean isTablet() {
        // Devices below Honeycomb are never reported as tablets, whatever their screen size.
        return (isHoneycomb() && isTablet(mActivity));
    }

   /**
    * Blocks the calling thread for the whole request. Returns the body with lines joined by "\n"
    * and trimmed, e.g. a body "ok\n\n" gives "ok"; returns "" when waitReturn is false, when the
    * body is empty, or on any exception, which is only logged.
    */
   public String connectHttpServerAndReceiveStringViaGet(String getUrl, boolean waitReturn) {
        try {
        	
			URL url = new URL(getUrl);
			
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setRequestMethod("GET");
	
			// The 10-second limit applies to establishing the connection.
			conn.setConnectTimeout(10000);
			conn.setUseCaches(false);
		
			// getInputStream sends the request and throws for HTTP error statuses, which lands in
			// the catch and yields "".
			InputStream is = conn.getInputStream();
			
			// return ret string
			if (waitReturn) {
				BufferedReader in=new BufferedReader(new InputStreamReader(is), 8192);
				StringBuffer buff=new StringBuffer();
				String line;

				while((line=in.readLine())!=null) {
				    buff.append(line+"\n");
				}
				in.close();

				return buff.toString().trim();
			}
			// With waitReturn false the request still completes; the response body is just not
			// read.
			is.close();
			
   
		} catch (Exception e) {
			Log.e("bzOesRoot.connectHttpServerAndReceiveStringViaGet", e.toString());
			e.printStackTrace();
		}

        return "";
    }

   /**
    * Same contract as the GET variant; body is sent UTF-8 encoded as it stands, so it should
    * already be form-encoded to match the Content-Type header.
    */
   public String connectHttpServerAndReceiveStringViaPost(String postUrl, String body, boolean waitReturn) {
       
        try {
			URL url = new URL(postUrl);
			
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
	
			conn.setConnectTimeout(10000);
			conn.setUseCaches(false);
		
			OutputStream out_stream = conn.getOutputStream();
			
			// The body must be fully written and the stream closed before getInputStream, because
			// the response can only be read once the request is complete.
			out_stream.write(body.getBytes("UTF-8"));
			out_stream.flush();
			out_stream.close();
            
			InputStream is = conn.getInputStream();
			
			// return ret string
			if (waitReturn) {
				BufferedReader in=new BufferedReader(new InputStreamReader(is), 8192);
				StringBuffer buff=new StringBuffer();
				String line;

				while((line=in.readLine())!=null) {
				    buff.append(line+"\n");
				}
				in.close();

				return buff.toString().trim();
			}
			is.close();
			
   
		} catch (Exception e) {
			Log.e("bzOesRoot.connectHttpServerAndReceiveStringViaPost", e.toString());
			e.printStackTrace();
		}

        return "";    
    }

	public void gcReportScore(int hiScore, String ggId) {
		mActivity.gcReportScore(hiScore, ggId) ;		
	}

	public void gcShowLeaderboard(String ggId) {
		mActivity.gcShowLeaderboard(ggId);		
	}

	public void gcShowAchievement() {
		mActivity.gcShowAchievement();		
	}

	public void gcSubmitAchievement(String identifier, double percentComplete) {
		mActivity.gcSubmitAchievement(identifier, percentComplete) ;		
	}

	public void gcSignIn() {
		mActivity.gcSignIn();		
	}

	public void gcSignOut() {
		mActivity.gcSignOut();		
	}

	public boolean gcIsSignedIn() {
		return mActivity.isSignedIn();
	}	

	/**
	 * Blocks the caller; any exception or non-OK status is logged and gives false.
	 */
	public boolean downloadFileFromUrlWrapper (String downloadUrl, String savefilename) {
    	try {
    		// encode blank " ", then open connection and download
			URL url = new URL(downloadUrl.replaceAll(" ", "%20"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setConnectTimeout(10000);
			conn.setUseCaches(false);
			
			// Polls the status at most 10 times, 10 ms apart, about 100 ms in all, then falls
			// through to the final check below.
			int errorCount = 0;
			while (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Thread.sleep(10);
				errorCount++;
				if (errorCount >= 10) {
		            break;
				}
			}

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// downloaded file path and name
				File f = mActivity.getApplicationContext().getFilesDir();
				// savefilename is relative to the app's private files directory; FileOutputStream
				// replaces any existing file there and throws if a named subfolder does not exist.
				File file = new File(f + "/" + savefilename);
				FileOutputStream fileOutput = new FileOutputStream(file);
	
				// download
				InputStream inputStream = conn.getInputStream();
	
				// create a buffer...
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
	
				// read returns -1 at end of stream, which ends the loop; each chunk holds up to
				// 1024 bytes.
				while ((bufferLength = inputStream.read(buffer)) > 0 ) {
					fileOutput.write(buffer, 0, bufferLength);
				}
	
				fileOutput.close();
				inputStream.close();
				conn.disconnect();
				// Returns true only after an HTTP_OK response and a full copy of the stream.
				return true;
			}
			else 
				Log.e("downloadFileFromUrlWrapper", "response code " + conn.getResponseCode());
	    	
			conn.disconnect();
        } catch (Exception e)
        {
            Log.e("downloadFileFromUrlWrapper", e.toString());
        }
          
        return false;
        
    }

    public int getNetworkStatus()
    {
        // returns NET_STATE_MOBILE, NET_STATE_WIFI, NET_STATE_CONNECT (other connection) or NET_STATE_NONE
		ConnectivityManager connMgr = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checked in this order, so a device with both mobile data and Wi-Fi up reports
		// NET_STATE_MOBILE; connecting counts the same as connected.
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null && mobile.isConnectedOrConnecting()) {
			return NET_STATE_MOBILE;
		}

		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.isConnectedOrConnecting()) {
			return NET_STATE_WIFI;
		}

		// Catches any other active network type, such as Ethernet.
		NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
	        // notify user you are online
			return NET_STATE_CONNECT;
        }


		return NET_STATE_NONE;
    }

	/**
	 * Schedules a one-shot broadcast to bzAlarmReceiver carrying the texts, the icon id and the
	 * activity class name, and records push_id for cancelAllNotification.
	 */
	public void scheduleNotificationWithItem(int push_id, String title, String msg, String actionMsg, int secondsAfterWhen) {
		try {    
			AlarmManager alarmManager = (AlarmManager)(mActivity.getSystemService(Context.ALARM_SERVICE));
	        
			Intent resultIntent = new Intent(mActivity, bzAlarmReceiver.class);
			resultIntent.putExtra("push_id", push_id);
			resultIntent.putExtra("title", title);
			resultIntent.putExtra("msg", msg);
			resultIntent.putExtra("actionMsg", actionMsg);
			resultIntent.putExtra("icon", BigeMain.app_icon_id);
			resultIntent.putExtra("class_name", BigeMain.mainActivityClassName);
	        
			PendingIntent pIntent;
	        // push_id is the request code, so each id keys its own alarm. Extras play no part in
	        // matching; an existing PendingIntent for this id is reused and takes the new extras.
	        pIntent = PendingIntent.getBroadcast(mActivity, push_id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// RTC uses wall-clock time and does not wake a sleeping device; e.g. secondsAfterWhen
			// 60 fires 60000 ms from now.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + secondsAfterWhen*1000, pIntent);
			pushIds.add(push_id);
		}
		catch(Exception e){
	        Log.e("", "e" + e.toString());
		}
    }

	/**
	 * Rebuilds an Intent that matches the scheduled one (same receiver and request code; extras
	 * are ignored in matching), then cancels both the PendingIntent and its alarm. push_id stays
	 * in pushIds.
	 */
	public void cancelNotification(int push_id) {
		try {    
			AlarmManager alarmManager = (AlarmManager)(mActivity.getSystemService(Context.ALARM_SERVICE));

			Intent resultIntent = new Intent(mActivity, bzAlarmReceiver.class);
	        
			PendingIntent pIntent;
			pIntent = PendingIntent.getBroadcast(mActivity, push_id, resultIntent, 0);
			pIntent.cancel();
			
			alarmManager.cancel(pIntent);
	        
		}
		catch(Exception e){
	        Log.e("", "e" + e.toString());
		}
	}

	// push ids of the alarms set by scheduleNotificationWithItem, for cancelAllNotification
	private HashSet<Integer> pushIds = new HashSet<Integer>();

	public void cancelAllNotification() {
		// cancelNotification does not touch pushIds, so iterating the set while calling it raises
		// no concurrent-modification error.
		for (int push_id : pushIds) {
			cancelNotification(push_id);
		}
		pushIds.clear();
		NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Also removes every notification this app has already posted, including ones not
		// scheduled here.
		nm.cancelAll();
	}

	private String mType,mMsg,mBtnOk,mBtnCancel;
	/**
	 * Returns the new id at once, before the dialog appears; the dialog's button listeners get the
	 * same id so the answer can be matched to this call.
	 */
	public int showMessageBox(final String type, final String msg, final String btnOk, final String btnCancel)
	{
		mType = type;
		mMsg = msg;
		mBtnOk = btnOk;
		mBtnCancel = btnCancel;
		
		Log.i("showMessageBox", "showMessageBox " + msg);
		
		// Each call queues its id; UI runnables run in posting order, so each takes the oldest
		// queued id, the one its own call added.
		messageBoxId++;
		messageBoxIdList.add(messageBoxId);
		
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	int id = -1;
            	// An empty queue falls back to the current counter.
            	if (messageBoxIdList.size() == 0) {
            		Log.e("showMessageBox", "messageBoxIdList.size() == 0");
            		id = messageBoxId;
            	} else {
	            	id = messageBoxIdList.elementAt(0);
	            	messageBoxIdList.removeElementAt(0);
            	}
            	
            	AlertDialog.Builder alt_bld = new AlertDialog.Builder(mActivity);
            	alt_bld.setMessage(msg);
            	DialogOkListener okListener = new DialogOkListener(mActivity);
            	okListener.mId=id;
            	alt_bld.setPositiveButton(btnOk, okListener);
            	
            	// if no cancel button, do not add cancel
            	if ((btnCancel==null) || (!btnCancel.equals(""))) {
                	DialogCancelListener cancelListener = new DialogCancelListener(mActivity);
                	cancelListener.mId=id;
                	alt_bld.setNegativeButton(btnCancel, cancelListener);
            	}
            	
 	           	// The back key and outside taps cannot dismiss it, so the user must press a
 	           	// button, which reports the id.
 	           	alt_bld.setCancelable(false);
            	AlertDialog alert = alt_bld.create();
            	alert.setTitle(type);
            	alert.show();
            	
				Log.i("showMessageBox", "showMessageBox 1 ret " + id);
  		  }
      	});   
 		
		
		Log.i("showMessageBox", "showMessageBox 2 ret " + messageBoxId);
		// Returns the counter's value at this point.
		return messageBoxId;
	}


	public void gc() {
		System.gc();		
	}
	
	public void setIdleTimerDisabled(boolean isIdleDisable) {
		mActivity.setIdleTimerDisabled(isIdleDisable);	
	}

    // Message box: ids are queued here and taken in order when each dialog is shown on the UI thread.
    private int messageBoxId=0;
    private Vector<Integer> messageBoxIdList = new Vector<Integer>();


}
