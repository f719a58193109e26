// Stand-in for Google Play services, written from how GooglePlayHelper calls it: not Google's code.
package com.google.android.gms.common.api;

/** The result of a call, handed to its ResultCallback. */
public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		// Calls back at once, unlike Play services, which posts the result.
		callback.onResult(result);
	}
}
