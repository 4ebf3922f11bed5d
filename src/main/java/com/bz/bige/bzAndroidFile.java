package com.bz.bige;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Handed to the native side, which reads the game's files through its asset manager and context.
 */
public class bzAndroidFile {
	private AssetManager mAssetManager;
	private Context mContext;
	private boolean mUseExtensionApk;

	public bzAndroidFile(AssetManager assetManager, Context context, boolean useExtensionApk) {
		mAssetManager = assetManager;
		mContext = context;
		mUseExtensionApk = useExtensionApk;
	}
}
