// Stand-in for the Facebook Android SDK's Profile (SDK not reachable here): called members only;
// the profile (id, name) of the local account signed in.
package com.facebook;

public final class Profile {

	private static Profile currentProfile;

	final String id;
	final String name;

	public Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile oldProfile;
		synchronized (Profile.class) {
			oldProfile = currentProfile;
			currentProfile = profile;
		}
		if (oldProfile != profile) {
			ProfileTracker.notifyTrackers(oldProfile, profile);
		}
	}
}
