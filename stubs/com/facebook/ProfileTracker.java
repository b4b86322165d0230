// Stand-in for the Facebook Android SDK's ProfileTracker (SDK not reachable here): called members only;
// reports each change of the current Profile until stopTracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

	private static final List<ProfileTracker> trackers = new ArrayList<ProfileTracker>();

	public ProfileTracker() {
		synchronized (trackers) {
			trackers.add(this);
		}
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking() {
		synchronized (trackers) {
			trackers.remove(this);
		}
	}

	static void notifyTrackers(Profile oldProfile, Profile currentProfile) {
		List<ProfileTracker> copy;
		synchronized (trackers) {
			copy = new ArrayList<ProfileTracker>(trackers);
		}
		for (ProfileTracker tracker : copy) {
			tracker.onCurrentProfileChanged(oldProfile, currentProfile);
		}
	}
}
