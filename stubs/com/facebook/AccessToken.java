// Stand-in for the Facebook Android SDK's AccessToken (SDK not reachable here): called members only;
// the token of the local account signed in through the stand-in's LoginManager.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The current token lives only in memory and trackers are called directly, unlike the SDK, which
 * caches it and notifies them by local broadcast.
 */
public final class AccessToken {

	private static AccessToken currentAccessToken;

	private final String token;
	private final String applicationId;
	private final String userId;
	private final Set<String> permissions;

	public AccessToken(String token, String applicationId, String userId, Collection<String> permissions) {
		this.token = token;
		this.applicationId = applicationId;
		this.userId = userId;
		this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
	}

	public static AccessToken getCurrentAccessToken() {
		synchronized (AccessToken.class) {
			return currentAccessToken;
		}
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken oldAccessToken;
		synchronized (AccessToken.class) {
			oldAccessToken = currentAccessToken;
			currentAccessToken = accessToken;
		}
		if (oldAccessToken != accessToken) {
			AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken);
		}
	}

	public String getToken() {
		return token;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
