// Stand-in for the Facebook Android SDK's WebDialog (the dialog's web service cannot be reached here):
// called members only; the "apprequests" dialog sends an app request from the local account to the ids
// of the parameter "to" and completes, on the main thread, with the request id and recipients, or with
// an error when no account is signed in (LocalAccount).
package com.facebook.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final String action;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	private WebDialog(String action, Bundle parameters, OnCompleteListener listener) {
		this.action = action;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.listener = listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values;
				try {
					values = LocalAccount.dialog(action, parameters);
				} catch (FacebookException e) {
					if (listener != null) {
						listener.onComplete(null, e);
					}
					return;
				}
				if (listener != null) {
					listener.onComplete(values, null);
				}
			}
		});
	}

	public static class Builder {
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, String action, Bundle parameters) {
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(action, parameters, listener);
		}
	}
}
