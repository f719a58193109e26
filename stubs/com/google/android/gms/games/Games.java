// Stand-in for Google Play services, written from how GooglePlayHelper calls it: not Google's code.
package com.google.android.gms.games;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/** Play Games for the signed-in player: what reached it can be read back. */
public final class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "games";

	private Games() { }

	public static final class Leaderboards {
		private static final Map<String, Long> bestScores = new HashMap<>();

		private Leaderboards() { }

		/** Keeps the player's best score on the leaderboard. */
		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// The client is ignored here, so an unconnected client does not throw as it would with
			// Play services.
			bestScores.merge(leaderboardId, score, Math::max);
		}

		/** Play Games' screen of all leaderboards */
		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}

		/** Play Games' screen of one leaderboard */
		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return getAllLeaderboardsIntent(client).putExtra("leaderboardId", leaderboardId);
		}

		/** The best score that reached the leaderboard, or null */
		public static Long getBestScore(String leaderboardId) {
			// A read-back for tests only. Play services has no such method.
			return bestScores.get(leaderboardId);
		}
	}

	public static final class Achievements {
		private static final Set<String> unlocked = new HashSet<>();
		private static final Map<String, Integer> steps = new HashMap<>();

		private Achievements() { }

		public static void unlock(GoogleApiClient client, String achievementId) {
			unlocked.add(achievementId);
		}

		/** Keeps the achievement's highest steps. */
		public static void setSteps(GoogleApiClient client, String achievementId, int numSteps) {
			steps.merge(achievementId, numSteps, Math::max);
		}

		/** Play Games' achievements screen */
		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}

		public static boolean isUnlocked(String achievementId) {
			return unlocked.contains(achievementId);
		}

		/** The highest steps that reached the achievement, or null */
		public static Integer getSteps(String achievementId) {
			return steps.get(achievementId);
		}
	}
}
