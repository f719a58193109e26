// Stand-in for Google Play services, written from how GooglePlayHelper calls it: not Google's code.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
