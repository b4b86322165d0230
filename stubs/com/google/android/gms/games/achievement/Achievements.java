// Stand-in for Play Games' Achievements API (Play Games is not served here): called members only.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Achievements {

	interface LoadAchievementsResult extends Result {
		AchievementBuffer getAchievements();
	}

	void unlock(GoogleApiClient client, String id);

	void incrementImmediate(GoogleApiClient client, String id, int numSteps);

	PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

	Intent getAchievementsIntent(GoogleApiClient client);
}
