/*
 * Turns a broadcast, such as one sent by an alarm, into a system notification. It reads the title,
 * text, icon, id and target activity class from the intent extras and posts a notification that
 * opens that class. The notification is posted only when BigeMain has no live instance or is not
 * in the foreground, and it is dropped if the class cannot be loaded.
 */
package com.bz.bige;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*alarm에서 사용될 BroadcastReceiver*/
public class bzAlarmReceiver extends BroadcastReceiver {
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Missing extras give -1 for both the notification id and the icon resource.
		int push_id = intent.getIntExtra("push_id", -1);
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		String actionMsg = intent.getStringExtra("actionMsg");
		int app_icon_id = intent.getIntExtra("icon", -1);
		String class_name = intent.getStringExtra("class_name");
		Class<?> cls = null;
		// If the class cannot be loaded, cls stays null and the check below skips the
		// notification.
		try {
			cls = Class.forName(class_name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// when Bige is not running
		if( cls != null && (BigeMain.bigeMain == null || BigeMain.bigeMain.isRunning == false)) {
			// Reached only when the game is not running in the foreground; while BigeMain is
			// resumed its isRunning is true and nothing is shown.
			NotificationManager mManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
			// notification 생성
			Intent mIntent = new Intent( context, cls);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
			// PendingIntent. The intent carries no extras, so tapping only opens the class.
			PendingIntent intentActivity = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification noti = new Notification.Builder(context)
								.setContentTitle(title)
								.setContentText(msg)
								.setSmallIcon(app_icon_id)
								.setTicker(title)
								.setWhen(System.currentTimeMillis())
								.setAutoCancel(true)
								.setContentIntent(intentActivity)
								.setPriority(Notification.PRIORITY_MAX)
								.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS)
								.build();

			// push_id is the notification id, so a later broadcast with the same id replaces the
			// shown notification, and all broadcasts without an id share -1.
			mManager.notify( push_id, noti );
		}
	}
}
