// Stand-in for Google Play services' GoogleApiClient (a sign-in service, not rebuilt here):
// connect() signs in when the device holds a "com.google" account, else it fails with
// SIGN_IN_REQUIRED and a sign-in screen as resolution.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context mContext;
		private ConnectionCallbacks mCallbacks;
		private OnConnectionFailedListener mFailedListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListener = listener;
			return this;
		}

		/**
		 * This stub ignores the API and scope, unlike Play services, which requests them.
		 */
		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private boolean mConnected = false;

	private GoogleApiClient(Builder builder) {
		mBuilder = builder;
	}

	/**
	 * This stub calls the connection callbacks synchronously inside connect(), unlike Play
	 * services, where connect() returns at once and reports the outcome later.
	 */
	public void connect() {
		if (AccountManager.get(mBuilder.mContext).getAccountsByType("com.google").length > 0) {
			mConnected = true;
			mBuilder.mCallbacks.onConnected(null);
		} else {
			mBuilder.mFailedListener.onConnectionFailed(
					new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN)));
		}
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
