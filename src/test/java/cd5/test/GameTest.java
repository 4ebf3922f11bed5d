/*
 * Before each test, empties the static native-call log, then builds and resumes the activity that
 * the manifest's launcher intent names, for subclasses to drive through controller and activity.
 */
package cd5.test;

import android.content.Context;
import android.content.Intent;

import com.bz.cd5.google.CD5;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launches CD5 as Android does, from the manifest's launcher intent. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<? extends CD5> controller;
	protected CD5 activity;

	@Before
	public void launch() throws Exception {
		// The log is static, so clearing it keeps last() from finding calls made during an earlier
		// test.
		ShadowBigeJNI.calls.clear();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws if the launcher names a class that is not a CD5.
		Class<? extends CD5> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(CD5.class);
		controller = Robolectric.buildActivity(main, launcher).setup();
		activity = controller.get();
	}
}
