// Stand-in for Google Play services, written from how GooglePlayHelper calls it: not Google's code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/** Why a connection failed: a status code and, where there is one, the PendingIntent that resolves it. */
public class ConnectionResult {
	private final int statusCode;
	private final PendingIntent resolution;

	public ConnectionResult(int statusCode, PendingIntent resolution) {
		this.statusCode = statusCode;
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	/** Starts the resolution; its result comes back to the activity's onActivityResult for requestCode. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (hasResolution()) {
			activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}

	@Override
	public String toString() {
		// Gives only the number. Play services' text also names the status and the resolution.
		return "ConnectionResult{statusCode=" + statusCode + "}";
	}
}
