// Stand-in for Google Play services' GoogleApiClient and its sign-in (play-services and Play Games are
// not served here): called members only. connect signs in the one local player of the setting
// gms.player (Java system property) or GMS_PLAYER (environment), "id:name", and reports onConnected on
// the main thread; with none set it reports onConnectionFailed with a result that needs sign-in.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> connectionFailedListeners;
	private volatile String player;

	private GoogleApiClient(Builder builder) {
		connectionCallbacks = builder.connectionCallbacks;
		connectionFailedListeners = builder.connectionFailedListeners;
	}

	public boolean isConnected() {
		return player != null;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (player != null) {
					return;
				}
				String setting = System.getProperty("gms.player", System.getenv("GMS_PLAYER"));
				if (setting == null || setting.length() == 0) {
					for (OnConnectionFailedListener listener : connectionFailedListeners) {
						listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
					}
					return;
				}
				player = setting;
				for (ConnectionCallbacks callbacks : connectionCallbacks) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		player = null;
	}

	/** The signed-in player as "id:name", or null when not connected. */
	public String getSignedInPlayer() {
		return player;
	}

	public static final class Builder {
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> connectionFailedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			connectionFailedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
