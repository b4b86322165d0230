/*
 * Renders the game with GL and bridges Java events into native code. Each on* callback captures
 * its arguments and queues a Runnable with queueEvent, so the matching Cocos2dxRenderer native
 * runs on the GL thread in the order the events were queued. Text entry uses an input layer handed
 * in by setTextField, which must run before the keyboard methods. openIMEKeyboard and
 * closeIMEKeyboard post to the main thread, find the view through Datamanager and show or hide
 * that layer, and completeText sends the field's text back through nativeInsertText.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalredex.woc.google.datamanager.Datamanager;
import com.dalredex.woc.google.utils.Utils;

/**
 * The game's GL view. Results of the Java side reach the game through its callbacks, each queued on
 * the GL thread to a native of Cocos2dxRenderer; the game opens and closes its keyboard through
 * openIMEKeyboard / closeIMEKeyboard, and the entered text comes back to it through the renderer.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	/**
	 * Views of the input layer, set together by setTextField; the keyboard methods use them on the
	 * main thread.
	 */
	public Button mBtnComplete;
	public RelativeLayout mInputTextLayout;
	public TextView mTextViewTitle;
	private Cocos2dxEditText mTextField;

	/**
	 * The two-argument constructor is the one used when the view is inflated from layout XML.
	 */
	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		// setRenderMode needs the GL thread that setRenderer creates, so the two calls cannot be
		// swapped; in this mode a frame is drawn only on requestRender or a surface change.
		setRenderer(renderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Must run before openIMEKeyboard or closeIMEKeyboard, which dereference these fields. The
	 * button and the keyboard's editor action both end entry the same way.
	 */
	public void setTextField(Cocos2dxEditText textField, Button btnComplete, TextView textViewTitle, RelativeLayout inputTextLayout) {
		mTextField = textField;
		mBtnComplete = btnComplete;
		mTextViewTitle = textViewTitle;
		mInputTextLayout = inputTextLayout;

		mBtnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				completeText();
			}
		});
		mTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				completeText();
				// Returning true consumes every editor action, so the keyboard's default handling,
				// such as moving focus, does not run.
				return true;
			}
		});
	}

	Cocos2dxEditText getTextField() {
		return mTextField;
	}

	// The entered text goes to the game, then the input layer closes.
	private void completeText() {
		// The text is read on the UI thread before queueing, and the GL-thread runnable sees only
		// this captured string; the field is not cleared, so it still holds the text when the
		// layer reopens.
		final String text = mTextField.getText().toString();
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeInsertText(text);
			}
		});
		// The layer closes in a later main-thread step, while the insert may already be running on
		// the GL thread.
		closeIMEKeyboard();
	}

	// ===========================================================
	// Keyboard entry points of the game (called from the GL thread)
	// ===========================================================

	public static void openIMEKeyboard(final int inputMode, final boolean singleLine) {
		// The game calls this from the GL thread, so all view work is posted to the main looper.
		// The mode and single-line flag are also stored in Datamanager; input mode 0 hides the
		// title and any other value shows it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Cocos2dxGLSurfaceView view = Datamanager.getInstance().getGLView();
				Datamanager.getInstance().setInputMode(inputMode);
				Datamanager.getInstance().setInputSingleLine(singleLine);
				view.mTextField.setSingleLine(singleLine);
				view.mTextViewTitle.setVisibility(inputMode != 0 ? View.VISIBLE : View.GONE);
				view.mInputTextLayout.setVisibility(View.VISIBLE);
				view.mTextField.requestFocus();
				// The field gets focus first because the soft keyboard attaches to the focused
				// view.
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view.mTextField, 0);
			}
		});
	}

	public static void closeIMEKeyboard() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Cocos2dxGLSurfaceView view = Datamanager.getInstance().getGLView();
				// Hides the soft keyboard through Utils, then the whole input layer.
				Utils.hideIME(view.getContext(), view.mTextField);
				view.mInputTextLayout.setVisibility(View.GONE);
			}
		});
	}

	// ===========================================================
	// Callbacks into the game
	// ===========================================================

	public void onChangedNetwork(int networkType) {
		// Each callback below may be called from any thread. queueEvent hands the captured
		// arguments to the GL thread, where the native runs after any events queued earlier.
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnChangedNetwork(networkType);
			}
		});
	}

	/**
	 * The server callbacks pass errorType, comment and serverType through unchanged; serverType
	 * tells the game which connection the event concerns.
	 */
	public void onJoinServerComplete(int errorType, String comment, int serverType) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnJoinServerComplete(errorType, comment, serverType);
			}
		});
	}

	public void onLeaveServer(int errorType, String comment, int serverType) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnLeaveServer(errorType, comment, serverType);
			}
		});
	}

	public void onError(int errorType, String comment, int serverType) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnError(errorType, comment, serverType);
			}
		});
	}

	public void onWarning(int errorType, String comment, int serverType) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnWarning(errorType, comment, serverType);
			}
		});
	}

	public void onInformation(int errorType, String comment, int serverType) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnInformation(errorType, comment, serverType);
			}
		});
	}

	public void onException(int errorType, String comment, int serverType) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnException(errorType, comment, serverType);
			}
		});
	}

	/**
	 * The array is captured by reference, so the caller must not refill the buffer before the GL
	 * thread has run this event.
	 */
	public void onExtensionResponse(String msgID, byte[] data, int len, int serverType) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnExtensionResponse(msgID, data, len, serverType);
			}
		});
	}

	/**
	 * The purchase time arrives twice, in seconds as an int and in milliseconds as a string, and
	 * both go through as given.
	 */
	public void onPurchasedTransaction(String sku, String developerPayload, String orderId, int purchaseTimeSec, String purchaseTimeMs, String originalJson) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnPurchasedTransaction(sku, developerPayload, orderId, purchaseTimeSec, purchaseTimeMs, originalJson);
			}
		});
	}

	public void onProductPurchaseFailed(String message) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnProductPurchaseFailed(message);
			}
		});
	}

	/**
	 * The argument is passed on as the Java object itself.
	 */
	public void onProductPurchasedVerifyFailed(Object purchase) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnProductPurchasedVerifyFailed(purchase);
			}
		});
	}

	/**
	 * The connection, chat and world-chat callbacks below pass status codes, messages and received
	 * data through without any Java-side processing.
	 */
	public void onconnectionStatus(int responseCode, int clientClass) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnconnectionStatus(responseCode, clientClass);
			}
		});
	}

	public void onconnectionError(String message) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnconnectionError(message);
			}
		});
	}

	public void onconnectionDidFinishLoading() {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnconnectionDidFinishLoading();
			}
		});
	}

	public void onAlertViewClick(int tag) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnAlertViewClick(tag);
			}
		});
	}

	public void onConnectionChat(String data) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnConnectionChat(data);
			}
		});
	}

	public void onConnectionChatError(String message) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnConnectionChatError(message);
			}
		});
	}

	public void onConnectionChatDidFinishLoading() {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnConnectionChatDidFinishLoading();
			}
		});
	}

	/**
	 * The device-token and push callbacks hand their strings to the game as they are.
	 */
	public void onApplicationDeviceToken(String token) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnApplicationDeviceToken(token);
			}
		});
	}

	public void onApplicationDeviceTokenError(String message) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnApplicationDeviceTokenError(message);
			}
		});
	}

	public void onReceivePushMessage(String message) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnReceivePushMessage(message);
			}
		});
	}

	/**
	 * The session, friend-list and permission callbacks pass ids, error codes and JSON text
	 * through unparsed.
	 */
	public void onOpenSessionWithAllowLoginUI(int state, int errorCode, String message, String fbID, String userName) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnOpenSessionWithAllowLoginUI(state, errorCode, message, fbID, userName);
			}
		});
	}

	public void onFBRequestFriendList(int appRequestCase, String json, int errorCode) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnFBRequestFriendList(appRequestCase, json, errorCode);
			}
		});
	}

	public void onFBRequestAppRequestList(int appRequestCase, String json, int errorCode) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnFBRequestAppRequestList(appRequestCase, json, errorCode);
			}
		});
	}

	/**
	 * Like onExtensionResponse, the jpeg buffer is captured by reference together with its size.
	 */
	public void onLoadthumbnail(String userID, byte[] jpeg, int size) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnLoadthumbnail(userID, jpeg, size);
			}
		});
	}

	public void dialogCompleteWithUrl(String url) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeDialogCompleteWithUrl(url);
			}
		});
	}

	public void onSessionStateChanged(int state) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnSessionStateChanged(state);
			}
		});
	}

	public void onRequestPublishPermissions(int shareID, int missionID, int errorCode, int foundPermission) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnRequestPublishPermissions(shareID, missionID, errorCode, foundPermission);
			}
		});
	}

	public void onStartWithCompletionHandler(String fbID, String fbName, String fbError) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnStartWithCompletionHandler(fbID, fbName, fbError);
			}
		});
	}

	public void onRequestFB2FriendList(String json) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnRequestFB2FriendList(json);
			}
		});
	}

	/**
	 * The player authentication and achievement callbacks forward the flag, ids and JSON strings
	 * as given.
	 */
	public void onLocalPlayerAuthenticationChanged(boolean authenticated, String playerID, String userName) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnLocalPlayerAuthenticationChanged(authenticated, playerID, userName);
			}
		});
	}

	public void onAchievementsLoaded(String json) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnAchievementsLoaded(json);
			}
		});
	}

	public void onAchievementReported(String achievementId, int percent) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnAchievementReported(achievementId, percent);
			}
		});
	}

	public void onGsCancelled() {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnGsCancelled();
			}
		});
	}

	public void onConnectionWorldChat(String data) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnConnectionWorldChat(data);
			}
		});
	}

	public void onConnectionWorldChatError(String message) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnConnectionWorldChatError(message);
			}
		});
	}

	public void onConnectionWorldChatDidFinishLoading() {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnConnectionWorldChatDidFinishLoading();
			}
		});
	}

	/**
	 * The sharing callbacks report success with the post id, or cancel and error without
	 * arguments.
	 */
	public void onSharer(String postId) {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnSharer(postId);
			}
		});
	}

	public void onSharerDidCancel() {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnSharerDidCancel();
			}
		});
	}

	public void onSharerDidError() {
		queueEvent(new Runnable() {
			public void run() {
				Cocos2dxRenderer.nativeOnSharerDidError();
			}
		});
	}
}
