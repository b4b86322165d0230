// Stand-in for the Facebook Android SDK's FacebookCallback (SDK not reachable here): called members only.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
