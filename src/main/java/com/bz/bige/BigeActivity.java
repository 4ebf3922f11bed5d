/*
 * Connects a cocos2d-x activity to the Google Play Games and Plus APIs and reports sign-in state
 * to native code through bigeJNI.processGameCenterAuth. onCreate builds the client with this
 * activity as both its connection and failure listener. gcSignIn sets the flags and connects, and
 * the callbacks then update isSignedIn. A failure may be handed to BaseGameUtils for resolution,
 * which comes back through onActivityResult with RC_SIGN_IN and reconnects on RESULT_OK. onStop
 * disconnects, and onStart reconnects only while mRequireSigned is set. The score, leaderboard and
 * achievement methods do nothing while the client is not connected.
 */
package com.bz.bige;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bz.cd5.google.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BigeActivity extends Cocos2dxActivity implements GoogleApiClient.ConnectionCallbacks, 
GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request code for the sign-in resolution flow; onActivityResult acts only on results carrying
	 * this code.
	 */
	private static final int RC_SIGN_IN = 9001;
	private GoogleApiClient mGoogleApiClient;
	
	
	final  int RC_RESOLVE=5000; 
	/**
	 * Request code for the leaderboard and achievement screens; onActivityResult ignores it, so
	 * closing those screens has no effect here.
	 */
	final  int RC_UNUSED=5001; 
    private boolean isSignedIn = false;
	private boolean mResolvingConnectionFailure = false;
	/**
	 * Lets the first connection failure start resolution without a click; onConnectionFailed
	 * clears it, so this happens at most once per activity instance.
	 */
	private boolean mAutoStartSignInflow = true; 
	private boolean mSignInClicked = false;
    /**
     * Once gcSignIn sets this, onStart reconnects on every start until gcSignOut clears it.
     */
    private boolean mRequireSigned=false;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is not connected here; a connection starts only from gcSignIn, onStart or
        // onConnectionSuspended.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
               .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }
    
	public void gcReportScore(final int hiscore, final String ofId) {
		if (mGoogleApiClient.isConnected()) {
			Games.Leaderboards.submitScore(mGoogleApiClient, ofId, hiscore);
		}
	}

	public void gcShowLeaderboard(String gcId) {
		if (mGoogleApiClient.isConnected()) {
			this.startActivityForResult(
					Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, gcId),
					RC_UNUSED);
		}
	}

	public void gcShowAchievement() {
		if (mGoogleApiClient.isConnected()) {
			this.startActivityForResult(
					Games.Achievements.getAchievementsIntent(mGoogleApiClient),
					RC_UNUSED);
		}
	}
	
	/**
	 * Achievements are only unlocked, never advanced in steps: 100 or more unlocks, while 99.5 is
	 * dropped without any call.
	 */
	public void gcSubmitAchievement(String identifier, final double percentComplete) {
		if (mGoogleApiClient.isConnected()) { 
			if(percentComplete>=100){
				Games.Achievements.unlock(mGoogleApiClient, identifier); 
			}
		}
	}
	
    public void gcSignIn(){
		mRequireSigned=true;
		mSignInClicked = true;
		mGoogleApiClient.connect();
    }
    
	public void gcSignOut() {
		mSignInClicked = false;
		mRequireSigned = false;
		// Does nothing to the client or native code when not signed in, but the flags are still
		// cleared, so onStart stops reconnecting.
		if (isSignedIn()) {
			mGoogleApiClient.disconnect();
			isSignedIn = false;
			bigeJNI.processGameCenterAuth(1);
		}
	}
	
	public boolean isSignedIn() {
		return isSignedIn;
	}
    
@Override
protected void onStart() {
	super.onStart();
	if(mRequireSigned)
		mGoogleApiClient.connect();
}

@Override
protected void onStop() {
	super.onStop();
	if (mGoogleApiClient.isConnected()) {
		mGoogleApiClient.disconnect();
	}
}

@Override
public void onConnectionFailed(ConnectionResult connectionResult) {
	Log.e("BigeActivity", "onConnectionFailed "+connectionResult.toString());		
    isSignedIn = false;
	bigeJNI.processGameCenterAuth(1);

	// Resolves only when no resolution is in progress and the attempt came from gcSignIn or is the
	// first automatic one. Both flags are cleared first, so a repeated failure does not loop.
	// mResolvingConnectionFailure holds the helper's return value until onActivityResult clears
	// it.
	if (!mResolvingConnectionFailure && (mSignInClicked || mAutoStartSignInflow)) {
		mAutoStartSignInflow = false;
		mSignInClicked = false;
		mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult,
			RC_SIGN_IN, getString(R.string.signin_other_error));
	}
}

@Override
public void onConnected(Bundle connectionHint) {
	Log.e("BigeActivity", "onConnected");		
	isSignedIn = true;
	bigeJNI.processGameCenterAuth(0);
}

@Override
public void onConnectionSuspended(int cause) {
	Log.e("BigeActivity", "onConnectionSuspended");		
	// Reconnects right away without touching isSignedIn, which stays true until onConnected or
	// onConnectionFailed changes it.
	mGoogleApiClient.connect();
}

@Override
protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
	if (requestCode == RC_SIGN_IN) {
		mSignInClicked = false;
		mResolvingConnectionFailure = false;
		// Only RESULT_OK retries the connection; any other code shows an error and leaves the
		// client disconnected until the next gcSignIn.
		if (responseCode == RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			BaseGameUtils.showActivityResultError(this, requestCode, responseCode, R.string.signin_failure,
					R.string.signin_other_error);
		}
	}
}
}
