// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: there is no renderer, so queued
// events run at once on the calling thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}
}
