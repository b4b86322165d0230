// Stand-in for the Facebook Android SDK's AccessTokenTracker (SDK not reachable here): called members
// only; reports each change of the current AccessToken until stopTracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

	private static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

	public AccessTokenTracker() {
		synchronized (trackers) {
			trackers.add(this);
		}
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void stopTracking() {
		synchronized (trackers) {
			trackers.remove(this);
		}
	}

	static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		List<AccessTokenTracker> copy;
		synchronized (trackers) {
			copy = new ArrayList<AccessTokenTracker>(trackers);
		}
		for (AccessTokenTracker tracker : copy) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}
