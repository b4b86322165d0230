// Stand-in for the Facebook Android SDK's FacebookException (SDK not reachable here): called members only.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
