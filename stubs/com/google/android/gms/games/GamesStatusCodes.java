// Stand-in for Play Games' GamesStatusCodes (Play Games is not served here): called members only, and
// the code the stand-in answers when the client is not connected.
package com.google.android.gms.games;

public final class GamesStatusCodes {

	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

	private GamesStatusCodes() {
	}
}
