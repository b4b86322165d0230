// Stand-in for the Facebook Android SDK's FacebookRequestError (SDK not reachable here): called members
// only; the error object of a Graph API answer.
package com.facebook;

public final class FacebookRequestError {

	private final int errorCode;

	FacebookRequestError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
