// Stand-in for the Facebook Android SDK's FacebookSdk (the SDK is served only as an AAR whose service
// cannot be reached here): called members only; keeps the application context and the application id
// read from the manifest meta-data com.facebook.sdk.ApplicationId.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

	public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

	private static Context applicationContext;
	private static String applicationId;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
		applicationId = null;
		try {
			ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
					applicationContext.getPackageName(), PackageManager.GET_META_DATA);
			Object id = info.metaData == null ? null : info.metaData.get(APPLICATION_ID_PROPERTY);
			if (id instanceof Integer) {
				id = applicationContext.getString((Integer) id);
			}
			if (id != null) {
				applicationId = id.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public static synchronized String getApplicationId() {
		return applicationId;
	}
}
