// Stand-in for Play Games' Games entry point (Play Games is not served here): called members only; the
// Achievements, Leaderboards and Players APIs answer from the local player's state kept in memory
// (com.google.android.gms.games.internal.LocalGames).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.internal.LocalGames;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope();

	private static final LocalGames LOCAL_GAMES = new LocalGames();
	public static final Achievements Achievements = LOCAL_GAMES;
	public static final Leaderboards Leaderboards = LOCAL_GAMES;
	public static final Players Players = LOCAL_GAMES;

	private Games() {
	}

	public static void signOut(GoogleApiClient client) {
		client.disconnect();
	}
}
