/*
 * Checks cloud save, scores, Play Games' screens and achievements through the helper, against
 * AppStateManager and Games. Those classes keep what each call left in static maps that the tests
 * can read back. Each connected() call starts a new activity, so two calls act as two devices
 * sharing one cloud. Because these stores are static, each test uses keys and ids that no other
 * test in the class touches.
 */
package com.cysatra.sumico;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Cloud save, scores, Play Games' screens and achievements, through the started activity's helper. */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {

	/** What cloudLoad hands back: "loaded" with the data, or "conflict" with local, server and resolved version. */
	private static List<Object> load(GooglePlayHelper helper, int key) {
		List<Object> got = new ArrayList<>();
		// PendingResult hands its result to the callback at once, so got is filled before
		// cloudLoad returns.
		assertTrue(helper.cloudLoad(key, new GooglePlayHelper.ICloudCallbacks() {
			@Override
			public void onStateConflict(byte[] localData, byte[] serverData, String resolvedVersion) {
				got.add("conflict");
				got.add(new String(localData));
				got.add(new String(serverData));
				got.add(resolvedVersion);
			}

			@Override
			public void onStateLoaded(byte[] localData) {
				got.add("loaded");
				got.add(new String(localData));
			}
		}));
		return got;
	}

	private static GooglePlayHelper connected() {
		return Robolectric.setupActivity(MainActivity.class).googlePlayHelper;
	}

	private static GooglePlayHelper notConnected() {
		// buildActivity without setup never runs onCreate, so this helper was never initialized
		// and is not connected.
		return Robolectric.buildActivity(MainActivity.class).get().googlePlayHelper;
	}

	@Test
	public void cloudSaveRoundTripsTwoKeys() {
		GooglePlayHelper helper = connected();
		assertTrue(helper.cloudUpdate(1, "level 12".getBytes()));
		assertTrue(helper.cloudUpdate(2, "score 340".getBytes()));
		assertEquals(List.of("loaded", "level 12"), load(helper, 1));
		assertEquals(List.of("loaded", "score 340"), load(helper, 2));
	}

	@Test
	public void cloudConflictBetweenTwoDevicesIsResolved() {
		GooglePlayHelper phone = connected();
		// A second started activity has its own helper and acts as a second device on the same
		// cloud.
		GooglePlayHelper tablet = connected();
		phone.cloudUpdate(3, "phone".getBytes());
		// The phone wrote over version 0 and made it 1, but the tablet has seen no version. Its
		// bytes therefore stay its own unsynced copy, and its next load reports a conflict with
		// local "tablet" and server "phone".
		tablet.cloudUpdate(3, "tablet".getBytes());

		List<Object> conflict = load(tablet, 3);
		assertEquals(List.of("conflict", "tablet", "phone"), conflict.subList(0, 3));
		// The conflict's fourth element is the cloud's current version, "1" here. Resolving with
		// it writes "merged" as version 2, which every device then loads.
		assertTrue(tablet.cloudResolve(3, (String) conflict.get(3), "merged".getBytes()));
		assertEquals(List.of("loaded", "merged"), load(tablet, 3));
		// The phone has no unsynced copy of key 3, so it simply loads the resolved bytes.
		assertEquals(List.of("loaded", "merged"), load(phone, 3));
	}

	@Test
	public void cloudSaveNeedsConnectionAndCallbacks() {
		GooglePlayHelper helper = notConnected();
		assertFalse(helper.cloudUpdate(4, new byte[1]));
		assertFalse(helper.cloudLoad(4, null));
		assertFalse(helper.cloudResolve(4, "1", new byte[1]));
		// A null callback makes cloudLoad fail even when the helper is connected.
		assertFalse(connected().cloudLoad(4, null));
	}

	@Test
	public void scoresReachTheLeaderboardUnlessZeroOrNotConnected() {
		GooglePlayHelper helper = connected();
		helper.submitScore("endless", 120);
		assertEquals(Long.valueOf(120), Games.Leaderboards.getBestScore("endless"));
		// A zero score, and a score from a helper that is not connected, are both expected not to
		// be submitted, so "campaign" never gets a best score.
		helper.submitScore("campaign", 0);
		notConnected().submitScore("campaign", 50);
		assertNull(Games.Leaderboards.getBestScore("campaign"));
	}

	@Test
	public void screensStartForTheirRequestsOnlyWhenConnected() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		activity.googlePlayHelper.startLeaderboardsIntent();
		// getNextStartedActivityForResult takes started requests in order, so each screen is
		// checked right after it starts.
		assertEquals(73377, shadow.getNextStartedActivityForResult().requestCode);
		activity.googlePlayHelper.startLeaderboardsIntent2("stage 1");
		ShadowActivity.IntentForResult leaderboard = shadow.getNextStartedActivityForResult();
		assertEquals(73377, leaderboard.requestCode);
		assertEquals("stage 1", leaderboard.intent.getStringExtra("leaderboardId"));
		activity.googlePlayHelper.startAchievementsIntent();
		assertEquals(74477, shadow.getNextStartedActivityForResult().requestCode);

		MainActivity idle = Robolectric.buildActivity(MainActivity.class).get();
		idle.googlePlayHelper.startLeaderboardsIntent();
		idle.googlePlayHelper.startLeaderboardsIntent2("stage 1");
		idle.googlePlayHelper.startAchievementsIntent();
		// The idle activity was never created, so none of the three calls started a screen.
		assertNull(shadowOf(idle).getNextStartedActivityForResult());
	}

	@Test
	public void achievementsUnlockAndKeepSteps() {
		GooglePlayHelper helper = connected();
		helper.unlock("first of many");
		assertTrue(Games.Achievements.isUnlocked("first of many"));
		// Games keeps the highest step count an achievement has reached, so 3 reads back as 3.
		helper.setSteps("score score score", 3);
		assertEquals(Integer.valueOf(3), Games.Achievements.getSteps("score score score"));
		// Zero steps, and an unconnected helper's unlock and steps, are expected not to reach
		// Games, so "big numbers" stays locked with no steps.
		helper.setSteps("big numbers", 0);
		notConnected().unlock("big numbers");
		notConnected().setSteps("big numbers", 2);
		assertFalse(Games.Achievements.isUnlocked("big numbers"));
		assertNull(Games.Achievements.getSteps("big numbers"));
	}
}
