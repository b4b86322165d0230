// Stand-in for the Facebook Android SDK's LoginManager (the SDK's sign-in service cannot be reached
// here): called members only; a login signs in the local account of com.facebook.internal.LocalAccount
// with the permissions asked for, or ends as the user cancelling when no account is set.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.LocalAccount;

import java.util.Collection;

public class LoginManager {

	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(LocalAccount.LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (FacebookSdk.getApplicationId() == null) {
					callback.onError(new FacebookException("No " + FacebookSdk.APPLICATION_ID_PROPERTY + " in the manifest"));
				} else {
					callback.onSuccess(new LoginResult(LocalAccount.logIn(data)));
				}
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		LocalAccount.startLogin(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		LocalAccount.startLogin(activity, permissions);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
