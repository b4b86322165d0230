// Stand-in for Google Play services' ResultCallback (play-services is not served here): called members only.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

	void onResult(R result);
}
