package com.bz.bige;

import android.content.DialogInterface;

/**
 * OK button of a message box: reports (mId, 0) to the native side on the GL thread.
 */
public class DialogOkListener implements DialogInterface.OnClickListener {
	public int mId;
	protected int mBtnTag = 0;
	private BigeMain mActivity;

	public DialogOkListener(BigeMain activity) {
		mActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		final int id = mId;
		final int btnTag = mBtnTag;
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				bigeJNI.nativeOnClickDialogBox(id, btnTag);
			}
		});
	}
}
