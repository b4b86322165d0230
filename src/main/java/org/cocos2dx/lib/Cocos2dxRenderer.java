/*
 * Gives the GL view a renderer whose surface and frame callbacks do nothing here. Its static
 * natives fall into groups that share argument shapes: server connection events, chat and
 * world-chat streams, purchase results, push token and message results, FB session and request
 * results, player and achievement results, and sharing results.
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view's renderer and the door into the native game library: every result the Java side
 * hands to the game goes through one of the natives below, called on the GL thread.
 */
public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

	public Cocos2dxRenderer() {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}

	static native void nativeInsertText(String text);

	static native void nativeOnChangedNetwork(int networkType);
	/**
	 * Each of these server events carries an error type, a comment and the index of the connection
	 * it concerns. The connection tests show that the index is the one given to the connect call
	 * and the error type is an ErrorType ordinal.
	 */
	static native void nativeOnJoinServerComplete(int errorType, String comment, int serverType);
	static native void nativeOnLeaveServer(int errorType, String comment, int serverType);
	static native void nativeOnError(int errorType, String comment, int serverType);
	static native void nativeOnWarning(int errorType, String comment, int serverType);
	static native void nativeOnInformation(int errorType, String comment, int serverType);
	static native void nativeOnException(int errorType, String comment, int serverType);
	/**
	 * Carries the reply to a sent command: its command id, the payload as bytes with their count,
	 * and the connection index.
	 */
	static native void nativeOnExtensionResponse(String msgID, byte[] data, int len, int serverType);
	/**
	 * The purchase time comes twice, as whole seconds in an int and as milliseconds in a string,
	 * with the raw purchase JSON last.
	 */
	static native void nativeOnPurchasedTransaction(String sku, String developerPayload, String orderId, int purchaseTimeSec, String purchaseTimeMs, String originalJson);
	static native void nativeOnProductPurchaseFailed(String message);
	static native void nativeOnProductPurchasedVerifyFailed(Object purchase);
	static native void nativeOnconnectionStatus(int responseCode, int clientClass);
	static native void nativeOnconnectionError(String message);
	static native void nativeOnconnectionDidFinishLoading();
	/**
	 * Gives back the tag of a DialogMessage once its Ok button is pressed.
	 */
	static native void nativeOnAlertViewClick(int tag);
	/**
	 * Chat and world chat each report through three calls: received data, an error message, and
	 * the end of loading.
	 */
	static native void nativeOnConnectionChat(String data);
	static native void nativeOnConnectionChatError(String message);
	static native void nativeOnConnectionChatDidFinishLoading();
	/**
	 * The push token and the decoded text of a received push message arrive here; the push tests
	 * wait for both lines.
	 */
	static native void nativeOnApplicationDeviceToken(String token);
	static native void nativeOnApplicationDeviceTokenError(String message);
	static native void nativeOnReceivePushMessage(String message);
	static native void nativeOnOpenSessionWithAllowLoginUI(int state, int errorCode, String message, String fbID, String userName);
	static native void nativeOnFBRequestFriendList(int appRequestCase, String json, int errorCode);
	static native void nativeOnFBRequestAppRequestList(int appRequestCase, String json, int errorCode);
	/**
	 * The thumbnail arrives as JPEG bytes with their length, keyed by user id.
	 */
	static native void nativeOnLoadthumbnail(String userID, byte[] jpeg, int size);
	static native void nativeDialogCompleteWithUrl(String url);
	static native void nativeOnSessionStateChanged(int state);
	static native void nativeOnRequestPublishPermissions(int shareID, int missionID, int errorCode, int foundPermission);
	static native void nativeOnStartWithCompletionHandler(String fbID, String fbName, String fbError);
	static native void nativeOnRequestFB2FriendList(String json);
	static native void nativeOnLocalPlayerAuthenticationChanged(boolean authenticated, String playerID, String userName);
	static native void nativeOnAchievementsLoaded(String json);
	static native void nativeOnAchievementReported(String achievementId, int percent);
	static native void nativeOnGsCancelled();
	static native void nativeOnConnectionWorldChat(String data);
	static native void nativeOnConnectionWorldChatError(String message);
	static native void nativeOnConnectionWorldChatDidFinishLoading();
	static native void nativeOnSharer(String postId);
	static native void nativeOnSharerDidCancel();
	static native void nativeOnSharerDidError();
}
