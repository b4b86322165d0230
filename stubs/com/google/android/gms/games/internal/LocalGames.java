// Stand-in for the Play Games service (not served here): the signed-in local player (GoogleApiClient),
// its achievements and leaderboard scores kept in memory. The achievements are those of the setting
// gms.achievements (Java system property) or GMS_ACHIEVEMENTS (environment): a comma list of ids, an
// incremental one written "id=totalSteps". A leaderboard keeps each player's best score.
package com.google.android.gms.games.internal;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalGames implements Achievements, Leaderboards, Players {

	private static final String EXTRA_PLAYER_ID = "com.google.android.gms.games.standin.PLAYER_ID";
	public static final String EXTRA_SCORES = "com.google.android.gms.games.standin.SCORES";

	/** Steps reached, by "playerId/achievementId"; a standard achievement has one step. */
	private final Map<String, Integer> steps = new HashMap<String, Integer>();
	/** Best scores, by "playerId/leaderboardId". */
	private final Map<String, Long> scores = new HashMap<String, Long>();

	@Override
	public Player getCurrentPlayer(GoogleApiClient client) {
		final String player = client.getSignedInPlayer();
		if (player == null) {
			return null;
		}
		final String[] idName = player.split(":", 2);
		return new Player() {
			@Override
			public String getPlayerId() {
				return idName[0];
			}

			@Override
			public String getDisplayName() {
				// The display name falls back to the id when the setting has no ":name" part, so a
				// setting of "p1" gives both id and name "p1".
				return idName.length > 1 ? idName[1] : idName[0];
			}
		};
	}

	@Override
	public void unlock(GoogleApiClient client, String id) {
		int[] definition = definitions().get(id);
		if (client.isConnected() && definition != null) {
			synchronized (this) {
				steps.put(playerId(client) + "/" + id, definition[1]);
			}
		}
	}

	@Override
	public void incrementImmediate(GoogleApiClient client, String id, int numSteps) {
		if (numSteps <= 0) {
			throw new IllegalArgumentException("Steps to increment must be more than 0: " + numSteps);
		}
		int[] definition = definitions().get(id);
		// A standard achievement or an id missing from the setting is skipped here with no error,
		// whereas Play Games answers such an increment with an error status.
		if (client.isConnected() && definition != null && definition[0] == Achievement.TYPE_INCREMENTAL) {
			synchronized (this) {
				String key = playerId(client) + "/" + id;
				Integer current = steps.get(key);
				steps.put(key, Math.min(definition[1], (current == null ? 0 : current) + numSteps));
			}
		}
	}

	@Override
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		final List<Achievement> achievements = new ArrayList<Achievement>();
		final int statusCode = client.isConnected() ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED;
		if (client.isConnected()) {
			for (Map.Entry<String, int[]> definition : definitions().entrySet()) {
				Integer current;
				synchronized (this) {
					current = steps.get(playerId(client) + "/" + definition.getKey());
				}
				achievements.add(achievement(definition.getKey(), definition.getValue(), current == null ? 0 : current));
			}
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
			@Override
			public Status getStatus() {
				return new Status(statusCode);
			}

			@Override
			public AchievementBuffer getAchievements() {
				return new AchievementBuffer(achievements);
			}
		});
	}

	@Override
	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putExtra(EXTRA_PLAYER_ID, playerId(client));
	}

	@Override
	public synchronized void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		if (client.isConnected()) {
			String key = playerId(client) + "/" + leaderboardId;
			Long best = scores.get(key);
			if (best == null || score > best) {
				scores.put(key, score);
			}
		}
	}

	@Override
	public synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		Bundle playerScores = new Bundle();
		String prefix = playerId(client) + "/";
		for (Map.Entry<String, Long> score : scores.entrySet()) {
			if (score.getKey().startsWith(prefix)) {
				playerScores.putLong(score.getKey().substring(prefix.length()), score.getValue());
			}
		}
		// Unlike the intent from Play Games, which opens its leaderboards screen, this one carries
		// the player's scores as a Bundle of leaderboard id to score under EXTRA_SCORES. Each
		// score is the player's best over all time, with no daily or weekly spans.
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS")
				.putExtra(EXTRA_PLAYER_ID, playerId(client)).putExtra(EXTRA_SCORES, playerScores);
	}

	private String playerId(GoogleApiClient client) {
		Player player = getCurrentPlayer(client);
		return player == null ? null : player.getPlayerId();
	}

	/** The achievements of the setting, in their order: id to {type, total steps (1 for a standard one)}. */
	private static Map<String, int[]> definitions() {
		Map<String, int[]> definitions = new LinkedHashMap<String, int[]>();
		String setting = System.getProperty("gms.achievements", System.getenv("GMS_ACHIEVEMENTS"));
		if (setting != null) {
			for (String definition : setting.split(",")) {
				String[] idSteps = definition.trim().split("=", 2);
				if (idSteps[0].length() > 0) {
					definitions.put(idSteps[0], idSteps.length > 1
							? new int[] {Achievement.TYPE_INCREMENTAL, Integer.parseInt(idSteps[1].trim())}
							: new int[] {Achievement.TYPE_STANDARD, 1});
				}
			}
		}
		return definitions;
	}

	private static Achievement achievement(final String id, final int[] definition, final int currentSteps) {
		return new Achievement() {
			@Override
			public String getAchievementId() {
				return id;
			}

			@Override
			public int getType() {
				return definition[0];
			}

			@Override
			public int getState() {
				return currentSteps >= getTotalSteps() ? STATE_UNLOCKED : STATE_REVEALED;
			}

			@Override
			public int getCurrentSteps() {
				return currentSteps;
			}

			@Override
			public int getTotalSteps() {
				return definition[1];
			}
		};
	}
}
