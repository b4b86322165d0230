// Stand-in for Play Games' Leaderboards API (Play Games is not served here): called members only.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Leaderboards {

	void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score);

	Intent getAllLeaderboardsIntent(GoogleApiClient client);
}
