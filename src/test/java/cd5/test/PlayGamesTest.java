/*
 * Drives Play Games sign-in, scores, achievements and sign-out through bzOesRoot's gc calls. A
 * Google account in the AccountManager shadow makes sign-in succeed. Results reach the native side
 * as processGameCenterAuth 0 on success, and 1 after sign-out or a sign-in without an account.
 */
package cd5.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.bz.bige.bzOesRoot;
import com.bz.cd5.google.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Play Games through bzOesRoot's gc calls. */
public class PlayGamesTest extends GameTest {
	private void addGoogleAccount() {
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
	}

	/**
	 * The screen the last gc call opened for a result, or null when none was opened.
	 */
	private Intent nextScreen() {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		return started == null ? null : started.intent;
	}

	@Test
	public void signedInPlayerKeepsScoresAndAchievements() {
		bzOesRoot oes = activity.getOesRoot();
		// Before sign-in, none of these calls may open a screen.
		oes.gcReportScore(999, "lb");
		oes.gcShowLeaderboard("lb");
		oes.gcShowAchievement();
		oes.gcSubmitAchievement("a", 100);
		assertNull(nextScreen());

		addGoogleAccount();
		oes.gcSignIn();
		assertEquals(Arrays.asList("processGameCenterAuth", 0), ShadowBigeJNI.last("processGameCenterAuth"));
		assertTrue(oes.gcIsSignedIn());
		// The leaderboard screen must show the best score, 120, not the later 80.
		oes.gcReportScore(120, "lb");
		oes.gcReportScore(80, "lb");
		oes.gcShowLeaderboard("lb");
		Intent leaderboard = nextScreen();
		assertEquals("lb", leaderboard.getStringExtra("leaderboard_id"));
		assertEquals(120, leaderboard.getLongExtra("best_score", -1));
		// An achievement reported at 50 stays locked; reported at 100 it is listed as unlocked.
		oes.gcSubmitAchievement("a", 50);
		oes.gcShowAchievement();
		assertFalse(nextScreen().getStringArrayListExtra("unlocked").contains("a"));
		oes.gcSubmitAchievement("a", 100);
		oes.gcShowAchievement();
		assertTrue(nextScreen().getStringArrayListExtra("unlocked").contains("a"));

		// After sign-out the player stays signed out through a full stop and restart, and gc calls
		// open nothing.
		oes.gcSignOut();
		assertEquals(Arrays.asList("processGameCenterAuth", 1), ShadowBigeJNI.last("processGameCenterAuth"));
		assertFalse(oes.gcIsSignedIn());
		oes.gcShowLeaderboard("lb");
		assertNull(nextScreen());
		controller.pause().stop().restart().resume();
		assertFalse(oes.gcIsSignedIn());
	}

	@Test
	public void signInWithoutAccountGoesThroughTheSignInScreen() {
		bzOesRoot oes = activity.getOesRoot();
		// With no account, sign-in reports 1 and starts a screen for result with request code
		// 9001, and cancelling that screen shows the signin_failure message.
		oes.gcSignIn();
		assertEquals(Arrays.asList("processGameCenterAuth", 1), ShadowBigeJNI.last("processGameCenterAuth"));
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9001, signIn.requestCode);
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(R.string.signin_failure),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(oes.gcIsSignedIn());

		oes.gcSignIn();
		signIn = shadowOf(activity).getNextStartedActivityForResult();
		// An account added before the screen returns RESULT_OK lets sign-in succeed and report 0.
		addGoogleAccount();
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("processGameCenterAuth", 0), ShadowBigeJNI.last("processGameCenterAuth"));
		assertTrue(oes.gcIsSignedIn());
	}
}
