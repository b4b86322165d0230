// Stand-in for Play Games' Achievement (Play Games is not served here): called members only.
package com.google.android.gms.games.achievement;

public interface Achievement {

	int TYPE_STANDARD = 0;
	int TYPE_INCREMENTAL = 1;

	int STATE_UNLOCKED = 0;
	int STATE_REVEALED = 1;

	String getAchievementId();

	int getType();

	int getState();

	int getCurrentSteps();

	int getTotalSteps();
}
