// Stand-in for Play Games' AchievementBuffer (Play Games is not served here): called members only.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public final class AchievementBuffer {

	private List<Achievement> achievements;

	public AchievementBuffer(List<Achievement> achievements) {
		this.achievements = new ArrayList<Achievement>(achievements);
	}

	public int getCount() {
		return achievements.size();
	}

	public Achievement get(int position) {
		return achievements.get(position);
	}

	public void close() {
		achievements = new ArrayList<Achievement>();
	}
}
