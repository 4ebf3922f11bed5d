// Stand-in for Google Play Games (a sign-in service, not rebuilt here): keeps the best score per
// leaderboard and the unlocked achievements in this process, and names them in the intents of the
// screens that show them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;

public final class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "games";

	public static final class Leaderboards {
		public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
		private static final HashMap<String, Long> sBestScores = new HashMap<String, Long>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = sBestScores.get(leaderboardId);
			if (best == null || score > best) {
				sBestScores.put(leaderboardId, score);
			}
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			Long best = sBestScores.get(leaderboardId);
			return new Intent(ACTION_SHOW).putExtra("leaderboard_id", leaderboardId)
					.putExtra("best_score", best == null ? 0L : best);
		}
	}

	public static final class Achievements {
		public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
		private static final ArrayList<String> sUnlocked = new ArrayList<String>();

		public static void unlock(GoogleApiClient client, String id) {
			if (!sUnlocked.contains(id)) {
				sUnlocked.add(id);
			}
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent(ACTION_SHOW).putStringArrayListExtra("unlocked", new ArrayList<String>(sUnlocked));
		}
	}
}
