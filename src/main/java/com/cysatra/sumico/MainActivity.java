/*
 * Hosts the game's Play Games helper. On create it hands the helper this activity and a
 * main-thread handler that only logs each message code under the tag PlayDev. It forwards every
 * activity result to the helper, so results of requests the helper starts come back to it.
 */
package com.cysatra.sumico;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class MainActivity extends Activity {

	/** Sumico's bridge to Google Play Games, for the game code */
	public final GooglePlayHelper googlePlayHelper = new GooglePlayHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 915673: connected, 187678: failed to connect
		googlePlayHelper.initialize(this, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The tests count these log lines to see which codes the helper sent.
				Log.i("PlayDev", "MainActivity: handleMessage " + msg.what);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		googlePlayHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
