package com.bz.bige.track;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

/**
 * Analytics session of the game: no analytics service is named, so the session's start and stop
 * are logged.
 */
public class bzAnalytics {
	static final String TAG = "bzAnalytics";

	public bzAnalytics(Activity activity, GLSurfaceView glView) {
	}

	public void onStart() {
		Log.i(TAG, "session start");
	}

	public void onStop() {
		Log.i(TAG, "session stop");
	}
}
