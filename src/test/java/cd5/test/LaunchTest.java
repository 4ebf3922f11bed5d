/*
 * Checks what launching sets up and the quit box the back key opens, in English and Korean. Also
 * checks how pause, resume and stop reach the native side, the wake lock, and the clearing of
 * posted notifications.
 */
package cd5.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.bz.cd5.google.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;

/** Launch, back key, lifecycle, screen kept on. */
public class LaunchTest extends GameTest {
	@Test
	public void launchHandsTheGameToTheNativeSide() {
		// setup() in GameTest has already run create through resume, so the activity should be
		// resumed and landscape by sensor, with a Cocos2dx GL view first in the content view.
		assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertNotNull(activity.getOesRoot());
		// Each last() entry is the native name followed by its arguments, so the bzOesRoot object,
		// the files directory path and the version text "1" must have been handed over.
		assertEquals(Arrays.asList("nativeSetOesRoot", activity.getOesRoot()), ShadowBigeJNI.last("nativeSetOesRoot"));
		assertEquals(Arrays.asList("nativeSetArchiveDir", activity.getFilesDir().toString()),
				ShadowBigeJNI.last("nativeSetArchiveDir"));
		assertEquals(Arrays.asList("nativeSetVersion", "1"), ShadowBigeJNI.last("nativeSetVersion"));
	}

	@Test
	public void backKeyAsksToQuit() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key should pause the native side before the quit box appears.
		assertNotNull(ShadowBigeJNI.last("nativeOnPause"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Will you quit?", shadowOf(dialog).getMessage());
		assertEquals("QUIT", shadowOf(dialog).getTitle());
		assertEquals("YES", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's button handler dismisses through a posted message, so the main looper must
		// run before isShowing turns false.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * The ko-rKR qualifier switches resources, so the same box must come from the Korean strings.
	 */
	@Test
	@Config(qualifiers = "ko-rKR")
	public void backKeyAsksInKorean() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("종료하시겠습니까?", shadowOf(dialog).getMessage());
		assertEquals("아니오", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void lifecycleKeepsRunningStateAndNativeSideInStep() {
		activity.getOesRoot().setIdleTimerDisabled(true);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		NotificationManager nm = activity.getSystemService(NotificationManager.class);

		// Pausing must clear isRunning and release the wake lock taken above. Resume takes the
		// lock again and must remove notification 3, posted while paused.
		controller.pause();
		assertFalse(activity.isRunning);
		assertFalse(lock.isHeld());
		nm.notify(3, new Notification.Builder(activity).setSmallIcon(R.drawable.icon).build());
		controller.resume();
		assertTrue(activity.isRunning);
		assertTrue(lock.isHeld());
		assertEquals(0, shadowOf(nm).size());

		// After setup, the start has reached the native side but no stop has; only a real stop,
		// after pause, sends nativeOnStop.
		assertNotNull(ShadowBigeJNI.last("nativeOnStart"));
		assertNull(ShadowBigeJNI.last("nativeOnStop"));
		controller.pause().stop();
		assertNotNull(ShadowBigeJNI.last("nativeOnStop"));
	}

	@Test
	public void idleTimerHoldsOneWakeLockUntilReleased() {
		activity.getOesRoot().setIdleTimerDisabled(true);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// A second request while the lock is held must not create another wake lock, and
		// re-enabling the timer releases that same lock.
		activity.getOesRoot().setIdleTimerDisabled(true);
		assertSame(lock, ShadowPowerManager.getLatestWakeLock());
		activity.getOesRoot().setIdleTimerDisabled(false);
		assertFalse(lock.isHeld());
	}
}
