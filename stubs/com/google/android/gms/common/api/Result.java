// Stand-in for Google Play services' Result (play-services is not served here): called members only.
package com.google.android.gms.common.api;

public interface Result {

	Status getStatus();
}
