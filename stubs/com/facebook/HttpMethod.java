// Stand-in for the Facebook Android SDK's HttpMethod (SDK not reachable here): called members only.
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE
}
