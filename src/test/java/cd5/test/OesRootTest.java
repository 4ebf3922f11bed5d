/*
 * Exercises the services the native game calls on bzOesRoot, against Robolectric shadows or a
 * local HTTP server. These are local notifications through AlarmManager and bzAlarmReceiver;
 * device, locale, phone and network facts; HTTP get, post and download; opening a page; vibration;
 * and message boxes whose buttons report back through the recorded native calls.
 */
package cd5.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;

import com.bz.bige.bzAlarmReceiver;
import com.bz.bige.bzOesRoot;
import com.bz.cd5.google.CD5;
import com.bz.cd5.google.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

/** The services bzOesRoot gives the native game. */
public class OesRootTest extends GameTest {
	private ShadowAlarmManager alarms() {
		return shadowOf(activity.getSystemService(AlarmManager.class));
	}

	@Test
	public void notificationsAreScheduledAndCancelled() {
		bzOesRoot oes = activity.getOesRoot();
		long now = ShadowSystem.currentTimeMillis();
		// The last argument is a delay in seconds: 60 gives an RTC alarm at now + 60000 ms,
		// checked within 5000 ms.
		oes.scheduleNotificationWithItem(7, "title", "msg", "act", 60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		assertEquals(now + 60000, alarm.getTriggerAtMs(), 5000);
		// The alarm's PendingIntent carries what bzAlarmReceiver later reads: push_id, title, msg,
		// the icon resource and the class to open.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(7, fired.getIntExtra("push_id", -1));
		assertEquals("title", fired.getStringExtra("title"));
		assertEquals("msg", fired.getStringExtra("msg"));
		assertEquals(R.drawable.icon, fired.getIntExtra("icon", -1));
		assertEquals(CD5.class.getName(), fired.getStringExtra("class_name"));
		oes.cancelNotification(7);
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		oes.scheduleNotificationWithItem(8, "a", "b", "c", 60);
		oes.scheduleNotificationWithItem(9, "a", "b", "c", 120);
		NotificationManager nm = activity.getSystemService(NotificationManager.class);
		// Notification 5 is posted directly, so cancelAllNotification must clear shown
		// notifications as well as both pending alarms.
		nm.notify(5, new Notification.Builder(activity).setSmallIcon(R.drawable.icon).build());
		oes.cancelAllNotification();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void firedAlarmNotifiesOnlyWhileTheGameIsNotRunning() {
		activity.getOesRoot().scheduleNotificationWithItem(7, "old", "old msg", "act", 30);
		// Rescheduling id 7 must replace the 30-second alarm; if both stayed queued, the next
		// alarm would carry "old" rather than "title".
		activity.getOesRoot().scheduleNotificationWithItem(7, "title", "msg", "act", 60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		NotificationManager nm = activity.getSystemService(NotificationManager.class);

		// The activity is still resumed here, so a fired alarm must post nothing while the game
		// runs.
		new bzAlarmReceiver().onReceive(activity, fired);
		assertEquals(0, shadowOf(nm).size());

		controller.pause();
		// Once the game is paused, an alarm whose class_name names no existing class must still
		// post nothing.
		new bzAlarmReceiver().onReceive(activity, new Intent(fired).putExtra("class_name", "com.bz.cd5.google.Missing"));
		assertEquals(0, shadowOf(nm).size());

		// The fired broadcast is handled on the main looper, hence the idle. Notification 7 then
		// shows the title and text, and tapping it opens CD5.
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(nm).getNotification(7);
		assertEquals("title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("msg", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		assertEquals(CD5.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void deviceFacts() {
		// Device and model come from Build, and memory from ActivityManager.MemoryInfo, which the
		// shadow now returns as 1000 free of 4000.
		ShadowBuild.setDevice("generic_x");
		ShadowBuild.setModel("Model X");
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1000;
		memory.totalMem = 4000;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		bzOesRoot oes = activity.getOesRoot();

		assertEquals("generic_x", oes.getDeviceName());
		assertEquals("Model X", oes.getDeviceModel());
		assertEquals(Build.VERSION.SDK_INT, oes.getAndroidOsVersion());
		assertFalse(oes.isTablet());
		assertEquals(1000, oes.getAvailMem());
		assertEquals(4000, oes.getTotalMem());
		// The code follows the current locale at each call, so changing qualifiers mid-test
		// changes it: en, then ko, then zh-Hans rather than a bare zh for mainland Chinese.
		assertEquals("en", oes.getCountryCode());
		RuntimeEnvironment.setQualifiers("ko-rKR");
		assertEquals("ko", oes.getCountryCode());
		RuntimeEnvironment.setQualifiers("zh-rCN");
		assertEquals("zh-Hans", oes.getCountryCode());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void xlargeScreenIsATablet() {
		assertTrue(activity.getOesRoot().isTablet());
	}

	@Test
	public void phoneIdentityNeedsReadPhoneState() {
		bzOesRoot oes = activity.getOesRoot();
		// Without READ_PHONE_STATE the ID is "unsupported", and the permission is requested with
		// request code 1.
		assertEquals("unsupported", oes.getDeviceID());
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

		// Once the permission is granted, operator, device ID and line number should come straight
		// from TelephonyManager.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		phone.setNetworkOperatorName("Operator");
		phone.setDeviceId("354000000000001");
		phone.setLine1Number("+821000000000");
		assertEquals("Operator", oes.getNetworkOperatorName());
		assertEquals("354000000000001", oes.getDeviceID());
		assertEquals("+821000000000", oes.getPhoneNumber());
		// UUID.fromString throws on text that is not a UUID, which fails the test.
		UUID.fromString(oes.getUUID());
	}

	@Test
	public void networkStatus() {
		ShadowConnectivityManager net = shadowOf(activity.getSystemService(ConnectivityManager.class));
		NetworkInfo mobile = connected(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connected(ConnectivityManager.TYPE_WIFI);
		bzOesRoot oes = activity.getOesRoot();

		// clearAllNetworks drops the shadow's default networks so only those set below count.
		// Mobile and Wi-Fi both connected give 1, Wi-Fi alone 2, an active Ethernet network only
		// 4, and no active network 0.
		net.clearAllNetworks();
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertEquals(1, oes.getNetworkStatus());
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(2, oes.getNetworkStatus());
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		net.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_ETHERNET));
		assertEquals(4, oes.getNetworkStatus());
		net.setActiveNetworkInfo(null);
		assertEquals(0, oes.getNetworkStatus());
	}

	private static NetworkInfo connected(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	@Test
	public void httpGetPostAndDownload() throws Exception {
		// Port 0 takes any free port. Every path gets a space, the method, a newline, the request
		// body and two newlines, with status 404 for /missing and 200 otherwise.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] reply = (" " + exchange.getRequestMethod() + "\n"
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\n\n")
					.getBytes(StandardCharsets.UTF_8);
			boolean missing = exchange.getRequestURI().getPath().equals("/missing");
			exchange.sendResponseHeaders(missing ? 404 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		bzOesRoot oes = activity.getOesRoot();
		try {
			// Results drop the leading space and trailing newlines but keep the inner one: "
			// POST\na=1&b=한\n\n" comes back as "POST\na=1&b=한". With the last argument false the
			// result is empty. The Korean letter checks that the body travels as UTF-8 both ways.
			assertEquals("GET", oes.connectHttpServerAndReceiveStringViaGet(base + "/get", true));
			assertEquals("", oes.connectHttpServerAndReceiveStringViaGet(base + "/get", false));
			assertEquals("POST\na=1&b=한", oes.connectHttpServerAndReceiveStringViaPost(base + "/post", "a=1&b=한", true));
			assertEquals("", oes.connectHttpServerAndReceiveStringViaPost(base + "/post", "a=1", false));

			// A download writes the body byte for byte into the files directory, even with a space
			// in the URL path. A 404 must return false and leave no file.
			assertTrue(oes.downloadFileFromUrlWrapper(base + "/game data.bin", "data.bin"));
			assertEquals(" GET\n\n\n", new String(Files.readAllBytes(new File(activity.getFilesDir(), "data.bin").toPath()),
					StandardCharsets.UTF_8));
			assertFalse(oes.downloadFileFromUrlWrapper(base + "/missing", "missing.bin"));
			assertFalse(new File(activity.getFilesDir(), "missing.bin").exists());
		} finally {
			server.stop(0);
		}
		// Once the server is stopped, the failed connection must give an empty string rather than
		// throw.
		assertEquals("", oes.connectHttpServerAndReceiveStringViaGet(base + "/get", true));
	}

	@Test
	public void openUrlViewsThePage() {
		activity.getOesRoot().openUrl("https://example.com/cd5");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://example.com/cd5"), started.getData());
	}

	@Test
	public void vibrateFor300ms() {
		activity.getOesRoot().vibrate();
		// vibrate() takes no duration, yet the vibrator should run for 300 ms.
		assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void messageBoxReportsItsButtonsToTheNativeSide() throws Exception {
		bzOesRoot oes = activity.getOesRoot();
		// Each box gets a new id, 1 and then 2 here. After the main looper idles, OK should have
		// reported (id, 0) and Cancel (id, 1) through nativeOnClickDialogBox.
		assertEquals(1, oes.showMessageBox("t", "m", "OK", "Cancel"));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("t", shadowOf(first).getTitle());
		assertEquals("m", shadowOf(first).getMessage());
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("nativeOnClickDialogBox", 1, 0), ShadowBigeJNI.last("nativeOnClickDialogBox"));

		assertEquals(2, oes.showMessageBox("t", "m", "OK", "Cancel"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("nativeOnClickDialogBox", 2, 1), ShadowBigeJNI.last("nativeOnClickDialogBox"));

		// Boxes requested from a thread other than the main one appear once the main looper idles,
		// in call order, so the third dialog shown is "first".
		Thread game = new Thread(() -> {
			oes.showMessageBox("first", "m1", "OK", "Cancel");
			oes.showMessageBox("second", "m2", "OK", "Cancel");
		});
		game.start();
		game.join();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog firstOfTwo = shadowOf((AlertDialog) ShadowAlertDialog.getShownDialogs().get(2));
		assertEquals("first", firstOfTwo.getTitle());
		assertEquals("m1", firstOfTwo.getMessage());

		// An empty cancel text hides the negative button.
		oes.showMessageBox("t", "m", "OK", "");
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}
}
