// Stand-in for the Facebook Android SDK's AppInviteDialog (its service cannot be reached here): called
// members only; an invite reports success with an invite id it makes, or cancels when no account is
// signed in, as the activity result of the invite screen (com.facebook.internal.LocalAccount).
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.LocalAccount;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

	public static boolean canShow() {
		return true;
	}

	public static void show(Activity activity, AppInviteContent content) {
		LocalAccount.invite(activity, content.getApplinkUrl());
	}
}
