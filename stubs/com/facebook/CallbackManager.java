// Stand-in for the Facebook Android SDK's CallbackManager (SDK not reachable here): called members only;
// hands activity results on to the login and share callbacks registered with it.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManagerImpl();
		}
	}
}
