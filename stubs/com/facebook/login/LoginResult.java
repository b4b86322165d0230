// Stand-in for the Facebook Android SDK's LoginResult (SDK not reachable here): called members only
// (none are read); carries the AccessToken of the login.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

	private final AccessToken accessToken;

	LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}
}
