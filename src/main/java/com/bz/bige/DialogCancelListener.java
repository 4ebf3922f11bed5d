package com.bz.bige;

/**
 * Cancel button of a message box: reports (mId, 1) to the native side on the GL thread.
 */
public class DialogCancelListener extends DialogOkListener {
	public DialogCancelListener(BigeMain activity) {
		super(activity);
		mBtnTag = 1;
	}
}
