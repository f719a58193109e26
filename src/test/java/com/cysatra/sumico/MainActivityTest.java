/*
 * Drives MainActivity under Robolectric and checks the helper's connection handling through what
 * it leaves behind: PlayDev log lines, intent-sender requests, toasts and isConnected. Each test
 * starts its own activity. Log and toast counts add up within a test, so each later failure raises
 * the expected count by one.
 */
package com.cysatra.sumico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start, sign-in, and sign-in failure with its resolution. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Counts the log lines MainActivity's handler wrote for code what, for example 1 for 915673
	 * after a successful start.
	 */
	private static long handled(int what) {
		return ShadowLog.getLogsForTag("PlayDev").stream()
				.filter(log -> log.msg.equals("MainActivity: handleMessage " + what)).count();
	}

	/**
	 * A failure whose resolution is an immutable PendingIntent over an empty Intent, so
	 * hasResolution is true and the helper has something to start.
	 */
	private static ConnectionResult resolvable(Activity activity) {
		return new ConnectionResult(4, PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
	}

	@Test
	public void startsAndConnects() {
		// setupActivity runs onCreate and idles the main looper, so work the helper posted there
		// has run before the asserts.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(activity.googlePlayHelper.isConnected());
		assertEquals(1, handled(915673));

		// a second initialize while connected changes nothing
		List<Integer> messages = new ArrayList<>();
		activity.googlePlayHelper.initialize(activity, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});
		// Runs whatever the second initialize posted; the list staying empty shows no message
		// reached the new handler.
		ShadowLooper.idleMainLooper();
		assertTrue(messages.isEmpty());
		assertEquals(1, handled(915673));
	}

	@Test
	public void failureWithResolutionStartsItAndHandlesItsResult() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity shadow = shadowOf(activity);

		// Calling the listener directly acts as a failed connection; the helper is expected to
		// start the resolution with request code 61454561.
		activity.googlePlayHelper.onConnectionFailed(resolvable(activity));
		ShadowActivity.IntentSenderRequest first = shadow.getLastIntentSenderRequest();
		assertEquals(61454561, first.requestCode);
		// RESULT_OK goes through MainActivity.onActivityResult to the helper, which is expected to
		// be connected once the looper idles, with no failure message.
		shadow.callOnActivityResult(61454561, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertTrue(activity.googlePlayHelper.isConnected());
		assertEquals(0, handled(187678));

		// the result ended the resolution: the next failure starts a new one
		activity.googlePlayHelper.onConnectionFailed(resolvable(activity));
		assertNotSame(first, shadow.getLastIntentSenderRequest());
		// A canceled resolution is expected to send one failure message and show no toast.
		shadow.callOnActivityResult(61454561, Activity.RESULT_CANCELED, null);
		assertEquals(1, handled(187678));
		assertNull(ShadowToast.getLatestToast());

		activity.googlePlayHelper.onConnectionFailed(resolvable(activity));
		// Result code 10004 is expected to send a second failure message and to show a toast.
		shadow.callOnActivityResult(61454561, 10004, null);
		assertEquals(2, handled(187678));
		assertEquals("Google Play Services not setup correctly..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failureWithoutResolutionReportsIt() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Status 7 with a null PendingIntent, so hasResolution is false and there is nothing to
		// start.
		ConnectionResult result = new ConnectionResult(7, null);

		activity.googlePlayHelper.onConnectionFailed(result);
		assertEquals(1, handled(187678));
		// The toast ends with ConnectionResult.toString, here "ConnectionResult{statusCode=7}".
		assertEquals("Failed to connect to Google Play Services: " + result, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}
}
