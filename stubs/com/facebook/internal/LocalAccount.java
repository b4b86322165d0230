// Stand-in for the Facebook sign-in service and Graph API server (the SDK is served only as an AAR whose
// service cannot be reached here). One local account from the setting fb.account (Java system property)
// or FB_ACCOUNT (environment): "id:name" or "id:name:friendId=friendName,friendId=friendName,...".
// With none set, a login ends as the user cancelling. App requests and feed posts are kept in memory.
// The login, share and invite screens are intents started for result, answered on the main thread
// through the activity's onActivityResult.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Requests and posts sit in static maps that last only as long as the process, and the account
 * setting is reread on every call, so a token counts as signed in only while the setting still
 * names its user; the real service stores these itself and checks tokens itself.
 */
public final class LocalAccount {

	public static final int LOGIN_REQUEST_CODE = 6401;
	public static final int SHARE_REQUEST_CODE = 6402;
	private static final int INVITE_REQUEST_CODE = 6403;

	private static final String EXTRA_USER_ID = "com.facebook.standin.USER_ID";
	private static final String EXTRA_USER_NAME = "com.facebook.standin.USER_NAME";
	private static final String EXTRA_PERMISSIONS = "com.facebook.standin.PERMISSIONS";
	public static final String EXTRA_POST_ID = "com.facebook.standin.POST_ID";
	private static final String EXTRA_INVITE_ID = "com.facebook.standin.INVITE_ID";

	private static final Map<String, JSONObject> requests = new LinkedHashMap<String, JSONObject>();
	private static final Map<String, JSONObject> posts = new LinkedHashMap<String, JSONObject>();
	private static long lastId = 0;

	private LocalAccount() {
	}

	/** The account of the setting as {"id", "name", "friends": [{"id", "name"}]}, or null when none is set. */
	private static JSONObject account() {
		String setting = System.getProperty("fb.account", System.getenv("FB_ACCOUNT"));
		if (setting == null || setting.length() == 0) {
			return null;
		}
		String[] parts = setting.split(":", 3);
		JSONArray friends = new JSONArray();
		if (parts.length > 2) {
			for (String friend : parts[2].split(",")) {
				if (friend.length() > 0) {
					String[] idName = friend.split("=", 2);
					friends.put(json("id", idName[0], "name", idName.length > 1 ? idName[1] : idName[0]));
				}
			}
		}
		return json("id", parts[0], "name", parts.length > 1 ? parts[1] : parts[0], "friends", friends);
	}

	public static void startLogin(Activity activity, Collection<String> permissions) {
		JSONObject account = account();
		Intent answer = null;
		if (account != null) {
			answer = new Intent()
					.putExtra(EXTRA_USER_ID, account.optString("id"))
					.putExtra(EXTRA_USER_NAME, account.optString("name"))
					.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		}
		startForResult(activity, new Intent("com.facebook.standin.LOGIN")
				.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions)), LOGIN_REQUEST_CODE, answer);
	}

	/** Makes the current AccessToken and Profile from a login screen's answer; returns the token. */
	public static AccessToken logIn(Intent answer) {
		String userId = answer.getStringExtra(EXTRA_USER_ID);
		Set<String> permissions = new HashSet<String>(answer.getStringArrayListExtra(EXTRA_PERMISSIONS));
		AccessToken oldToken = AccessToken.getCurrentAccessToken();
		if (oldToken != null && userId.equals(oldToken.getUserId())) {
			permissions.addAll(oldToken.getPermissions());
		}
		// Each login makes a new random token with no expiry, whereas the SDK's tokens carry an
		// expiry date.
		AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""),
				FacebookSdk.getApplicationId(), userId, permissions);
		AccessToken.setCurrentAccessToken(token);
		Profile.setCurrentProfile(new Profile(userId, answer.getStringExtra(EXTRA_USER_NAME)));
		return token;
	}

	public static void share(Activity activity, String link, String picture, String title, String description) {
		Intent answer = null;
		synchronized (LocalAccount.class) {
			JSONObject me = signedIn(AccessToken.getCurrentAccessToken());
			if (me != null) {
				answer = new Intent().putExtra(EXTRA_POST_ID, post(me, null, link, picture, title, description));
			}
		}
		startForResult(activity, new Intent("com.facebook.standin.SHARE").putExtra("link", link), SHARE_REQUEST_CODE, answer);
	}

	public static void invite(Activity activity, String appLinkUrl) {
		Intent answer = null;
		synchronized (LocalAccount.class) {
			if (signedIn(AccessToken.getCurrentAccessToken()) != null) {
				answer = new Intent().putExtra(EXTRA_INVITE_ID, String.valueOf(++lastId));
			}
		}
		startForResult(activity, new Intent("com.facebook.standin.INVITE").putExtra("applink", appLinkUrl), INVITE_REQUEST_CODE, answer);
	}

	/** The request dialog: one app request to each id of params "to"; answers the dialog's values. */
	public static synchronized Bundle dialog(String action, Bundle params) {
		JSONObject me = signedIn(AccessToken.getCurrentAccessToken());
		if (me == null) {
			throw new FacebookException("No account is signed in");
		}
		if (!"apprequests".equals(action)) {
			throw new FacebookException("Unsupported dialog action: " + action);
		}
		String requestId = String.valueOf(++lastId);
		Bundle values = new Bundle();
		values.putString("request", requestId);
		int index = 0;
		for (String to : params.getString("to", "").split(",")) {
			if (to.length() > 0) {
				JSONObject friend = user(me, to);
				requests.put(requestId + "_" + to, json("id", requestId + "_" + to,
						"application", json("id", FacebookSdk.getApplicationId()),
						"from", json("id", me.optString("id"), "name", me.optString("name")),
						"to", friend != null ? friend : json("id", to),
						"message", params.getString("message"), "data", params.getString("data")));
				values.putString("to[" + index++ + "]", to);
			}
		}
		return values;
	}

	/** Answers a Graph API request from the local state, in the JSON the Graph API uses. */
	public static synchronized String graph(AccessToken token, String graphPath, Bundle params, HttpMethod method) {
		JSONObject me = signedIn(token);
		if (me == null) {
			return error(190, "OAuthException", "Invalid OAuth access token.");
		}
		String[] path = graphPath.split("\\?")[0].replaceAll("^/+|/+$", "").split("/");
		String id = "me".equals(path[0]) ? me.optString("id") : path[0];
		boolean mine = id.equals(me.optString("id"));
		if (path.length == 1 && method == HttpMethod.GET) {
			JSONObject object = user(me, id);
			object = object != null ? object : requests.containsKey(id) ? requests.get(id) : posts.get(id);
			if (object != null) {
				return object.toString();
			}
		} else if (path.length == 1 && method == HttpMethod.DELETE) {
			if (requests.remove(id) != null || posts.remove(id) != null) {
				return json("success", true).toString();
			}
		} else if (path.length == 2 && method == HttpMethod.GET) {
			JSONArray data = new JSONArray();
			if ("friends".equals(path[1]) && mine) {
				data = me.optJSONArray("friends");
			} else if ("permissions".equals(path[1]) && mine) {
				for (String permission : token.getPermissions()) {
					data.put(json("permission", permission, "status", "granted"));
				}
			} else if ("apprequests".equals(path[1]) || "feed".equals(path[1])) {
				String party = "apprequests".equals(path[1]) ? "to" : "from";
				for (JSONObject object : ("apprequests".equals(path[1]) ? requests : posts).values()) {
					if (id.equals(object.optJSONObject(party).optString("id"))) {
						data.put(object);
					}
				}
			} else {
				return error(100, "GraphMethodException", "Unsupported get request.");
			}
			// List answers carry only data, without the paging object the Graph API adds to its
			// lists.
			return json("data", data).toString();
		} else if (path.length == 2 && method == HttpMethod.POST && "feed".equals(path[1]) && mine) {
			return json("id", post(me, params.getString("message"), params.getString("link"),
					params.getString("picture"), params.getString("name"), params.getString("description"))).toString();
		}
		return error(100, "GraphMethodException", "Unsupported " + method.name().toLowerCase() + " request.");
	}

	private static JSONObject signedIn(AccessToken token) {
		JSONObject me = account();
		if (token == null || me == null || !me.optString("id").equals(token.getUserId())) {
			return null;
		}
		return me;
	}

	/** The signed-in user or one of their friends as {"id", "name"}, else null. */
	private static JSONObject user(JSONObject me, String id) {
		if (id.equals(me.optString("id"))) {
			return json("id", id, "name", me.optString("name"));
		}
		JSONArray friends = me.optJSONArray("friends");
		for (int i = 0; i < friends.length(); i++) {
			if (id.equals(friends.optJSONObject(i).optString("id"))) {
				return friends.optJSONObject(i);
			}
		}
		return null;
	}

	private static String post(JSONObject me, String message, String link, String picture, String name, String description) {
		String postId = me.optString("id") + "_" + (++lastId);
		posts.put(postId, json("id", postId, "from", json("id", me.optString("id"), "name", me.optString("name")),
				"message", message, "link", link, "picture", picture, "name", name, "description", description));
		return postId;
	}

	private static String error(int code, String type, String message) {
		return json("error", json("message", message, "type", type, "code", code)).toString();
	}

	/** A JSON object of the given keys and values; null values are left out. */
	private static JSONObject json(Object... keyValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				object.putOpt((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	/** Starts the stand-in screen for result; its answer (null: cancelled) reaches onActivityResult on the main thread. */
	private static void startForResult(final Activity activity, Intent screen, final int requestCode, final Intent answer) {
		// The answer reaches onActivityResult by reflection in a later main-looper task rather
		// than from the started screen finishing as on a device; the result code is RESULT_OK
		// exactly when an answer was made.
		activity.startActivityForResult(screen, requestCode);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					onActivityResult.setAccessible(true);
					onActivityResult.invoke(activity, requestCode, answer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
