// Stand-in for the Facebook Android SDK's ShareDialog (its service cannot be reached here): called
// members only; sharing a link posts it to the local account's feed and reports success with the post
// id, or cancels when no account is signed in (com.facebook.internal.LocalAccount).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.LocalAccount;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<?> contentType) {
		return ShareLinkContent.class.equals(contentType);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(LocalAccount.SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Sharer.Result(data.getStringExtra(LocalAccount.EXTRA_POST_ID)));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void show(ShareLinkContent content) {
		LocalAccount.share(activity, text(content.getContentUrl()), text(content.getImageUrl()),
				content.getContentTitle(), content.getContentDescription());
	}

	private static String text(Uri uri) {
		return uri == null ? null : uri.toString();
	}
}
