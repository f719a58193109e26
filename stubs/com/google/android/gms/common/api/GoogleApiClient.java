// Stand-in for Google Play services, written from how GooglePlayHelper calls it: not Google's code.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/** One device's connection to Play services; the player is signed in, so connect() always succeeds. */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final ConnectionCallbacks callbacks;

		/**
		 * Context and the failure listener are dropped. connect() never fails, unlike Play
		 * services, which can report onConnectionFailed.
		 */
		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.callbacks = callbacks;
		}

		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks);
		}
	}

	private final ConnectionCallbacks callbacks;
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(ConnectionCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/** Connects on the main thread, as Play services does, then reports onConnected. */
	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			connecting = false;
			connected = true;
			callbacks.onConnected(null);
		});
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isConnected() {
		return connected;
	}
}
