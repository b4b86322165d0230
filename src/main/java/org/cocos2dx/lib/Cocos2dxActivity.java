/*
 * Hosts the game activity and connects the engine to Android services. Static entry points pack
 * their arguments into a Message and post it to one Handler created in onCreate. That handler's
 * large switch runs the UI, web view, Facebook, Google Play Games, billing, alarm and network work
 * on the main thread, and reports results back through mGLView callbacks. Slow HTTP calls run on
 * throwaway threads that post their outcome to the same handler. State lives in static fields and
 * the Datamanager singleton, so onCreate must finish before any static entry point is used.
 */
package org.cocos2dx.lib;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.dalredex.woc.google.GCMIntentService;
import com.dalredex.woc.google.datamanager.DataConstants;
import com.dalredex.woc.google.datamanager.Datamanager;
import com.dalredex.woc.google.iap.v3.util.IabHelper;
import com.dalredex.woc.google.iap.v3.util.IabResult;
import com.dalredex.woc.google.iap.v3.util.Inventory;
import com.dalredex.woc.google.iap.v3.util.Purchase;
import com.dalredex.woc.google.iap.v3.util.SkuDetails;
import com.dalredex.woc.google.proudnet.PN_EntryClient;
import com.dalredex.woc.google.proudnet.PN_GameClient;
import com.dalredex.woc.google.receiver.LocalNotificationReceiver;
import com.dalredex.woc.google.utils.Utils;
import com.oblarix.proud.ErrorInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google API client callbacks itself, so onConnected and onConnectionFailed further
 * down are driven by the mGoogleApiClient that onCreate registers this activity with.
 */
public class Cocos2dxActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public static String TAG = "cocos2d-x debug info";
	public static String WEB_VIEW_TAG = "WEB_VIEW_TAG";
	/**
	 * onCreate sets this when a restored instance follows an exit by the home key that ended in
	 * onDestroy. Native code reads it through isHomeKeyDied.
	 */
	public static boolean m_bHomeKeyDied = false;
	/**
	 * onUserLeaveHint raises this flag and onSaveInstanceState stores it as "Homekey". onCreate
	 * reads it back and then clears it, so it never outlives one restore.
	 */
	public static boolean m_bHomeKey = false;
	public static long m_adjustTime = 0;
	private static Cocos2dxAccelerometer accelerometer;
	/**
	 * Remembers that the engine asked for the sensor, so onStart and onStop can re-enable and
	 * disable it across visibility changes without losing the request.
	 */
	private static boolean accelerometerEnabled = false;
	/**
	 * True from a publish-permission request until its answer. While it is set, every Facebook
	 * login callback goes to answerPublishPermissions instead of the ordinary login report.
	 */
	private static boolean m_bGettingPermistion = false;

	// WebView 를 위한 View 변수 선언
	public static RelativeLayout webviewLayout = null;
	/**
	 * initWebView creates these. It must run before any show or hide web view message, because
	 * those handler cases and onKeyDown dereference both fields without a null check.
	 */
	public static WebView webview = null;

	public static RelativeLayout webviewLayout2 = null;
	/**
	 * The second, independent web view pair. initWebView2 creates it, and only the WEB_VIEW2
	 * handler cases use it.
	 */
	public static WebView webview2 = null;

	private static Cocos2dxMusic backgroundMusicPlayer;
	private static Cocos2dxSound soundPlayer;

	private static Context context;
	/**
	 * Built in onCreate on the main thread, so every message posted to it runs there. A static
	 * entry point used before onCreate has no handler to post to.
	 */
	private static Handler handler;
	private static String packageName;

	/**
	 * The exit confirmation dialog, built once by exitPopup during onCreate. HANDLER_SHOW_EXIT
	 * shows it or, if it is already showing, dismisses it.
	 */
	private static AlertDialog builder = null;
	/**
	 * The billing helper shared by the purchase cases and getSkuDetailIapCode. exitApp disposes it
	 * and sets it to null, so nothing may use it after the app starts exiting.
	 */
	static IabHelper mHelper;
	/**
	 * The request code passed to launchPurchaseFlow. onActivityResult matches the same value 10001
	 * to clear the running-purchase flag after a delay.
	 */
	int REQUEST_CODE = 10001;
	static String base64EncodedPublicKey ="";

    // 구글 API Start.
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Keeps onConnectionFailed from starting a second resolution while one is shown. It is cleared
     * when RC_SIGN_IN returns or when no resolution could be started.
     */
    private boolean mResolvingConnectionFailure = false;
    private boolean mAutoStartSignInflow = true;
    /**
     * Set when a sign-in is started from the handler and cleared on sign-out.
     */
    private boolean mSignInClicked = false;
    
    /**
     * The request code under which BaseGameUtils starts the sign-in resolution activity.
     * onActivityResult branches on it to connect again or record a cancel.
     */
    private static final int RC_SIGN_IN = 9001;
    private static ZipResourceFile m_zipResourceFile = null;
    
    // 구글 API end.

	///////////////////////////////////////////////////////////// FaceBook Start
	static CallbackManager m_fb_callbackManager = null;
	/**
	 * Both trackers are created in onCreate with empty callbacks and stopped in onDestroy.
	 */
	static AccessTokenTracker m_fb_accessTokenTracker = null;
	static ProfileTracker m_fb_profileTracker = null;
	/**
	 * The share and mission ids of the last permission request. They are stored by the request
	 * cases and echoed back unchanged to onRequestPublishPermissions.
	 */
	private int m_nShareID = 0;
	private int m_nMissionID = 0;
	/**
	 * Its results arrive only because onActivityResult forwards every result to
	 * m_fb_callbackManager, with which this dialog registers its callback.
	 */
	static ShareDialog m_fb_shareDialog;
	///////////////////////////////////////////////////////////// FaceBook End

	public static Cocos2dxActivity mGameActivity = null;
	/**
	 * The engine-side view that every report case in the handler calls. It is not assigned in
	 * onCreate, and it must be non-null before any such message is handled.
	 */
	public Cocos2dxGLSurfaceView mGLView;
// Proudnet Start.
	public static PN_EntryClient entryClient;
	/**
	 * Both clients are built at the end of onCreate with the shared handler, so their events come
	 * back as HANDLER_PROUDNET_* messages. Server type 0 selects entryClient and any other value
	 * selects gameClient.
	 */
	public static PN_GameClient gameClient;
// Proudnet End.
	public final String TAG_KEYBOARD = "KEYBOARD";

    /**
     * The WebViewClientClass instances that initWebView and initWebView2 install on the two web
     * views.
     */
    public WebViewClient webViewClien = null;
    public WebViewClient webViewClien2 = null;

	/**
	 * The parent layout that initWebView and initWebView2 add their web view layouts to. It has to
	 * be set before either method is called.
	 */
	public RelativeLayout framelayout = null;

	/**
	 * The loading overlay that HANDLER_SHOW_PROGRESS and HANDLER_DISMISS_PROGRESS toggle. It is
	 * set through setProgressLayout.
	 */
	private RelativeLayout progressLayout = null;
	public RelativeLayout progressImageLayout = null;

    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Datamanager is filled first because later steps, such as the locale and home-key checks,
		// read the activity and the context back from it.
		Datamanager.getInstance().setAppName(getResources().getString(com.dalredex.woc.google.R.string.app_name));

		Datamanager.getInstance().setActivity(this);
        Datamanager.getInstance().setWindow(getWindow());

		// The static context that static entry points use for toasts, preferences and device
		// queries.
		Cocos2dxActivity.context = this;
		Datamanager.getInstance().setContext(context);
		Datamanager.getInstance().setContentResolver(getContentResolver());

		// Both native flag queries are wrapped in catch Throwable. If the native library is not
		// loaded yet, the UnsatisfiedLinkError leaves the defaults: not a debug build, and a
		// service build.
		boolean isDebug = false;
        try {
            isDebug = nativeIsDEGUG();
        }catch (Throwable e) {
        }

        boolean isServiceBuild = true;
        try {
            isServiceBuild = nativeIsSERVICEBUILD();
        }catch (Throwable e) {
        }
		Datamanager.getInstance().setDEBUG(isDebug);
        Datamanager.getInstance().setSERVICEBUILD(isServiceBuild);

		///////////////////////////////////////////////////////////// FaceBook Start
        FacebookSdk.sdkInitialize(getApplicationContext());
		// Facebook login results reach this callback only through the
		// m_fb_callbackManager.onActivityResult call in onActivityResult.
		m_fb_callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(m_fb_callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// During a publish-permission request, a successful login only answers that
				// request with error 0 and returns, so the engine does not also receive a login
				// report.
				if (m_bGettingPermistion) {
					answerPublishPermissions(0);
					return;
				}
				// An ordinary login reports error 0 with an empty id, name and message. arg1, the
				// state, stays 0 because a new Message is used.
				int errorCode = 0;
				String errorMsg = "";

				String userName = "";
				String fbID = "";
				Message msg = new Message();
				msg.arg2 = errorCode;
				Object[] objs = {fbID, userName, errorMsg};
				msg.obj = objs;
				msg.what = DataConstants.HANDLER_FACEBOOK_ON_OPEN_SESSION_WITH_ALLOW_LOGIN_UI;
				// Calls handleMessage directly, so the report runs at once on the thread that
				// delivered the callback instead of being queued.
				handler.handleMessage(msg);

			}

			@Override
			public void onCancel() {
				// A cancel counts only during a permission request. The answer is then error 0,
				// with arg2 showing whether the token holds publish_actions anyway. A cancelled
				// plain login reports nothing.
				if (m_bGettingPermistion) {
					answerPublishPermissions(0);
				}
			}

			@Override
			public void onError(FacebookException error) {
				// During a permission request an error answers with code 1. Otherwise the Facebook
				// session is logged out and nothing is reported to the engine.
				if (m_bGettingPermistion) {
					answerPublishPermissions(1);
					return;
				}
		        LoginManager loginManager = LoginManager.getInstance();
		        loginManager.logOut();				
			}
		});

		// Creating these trackers starts them tracking. The empty callbacks mean only the tracking
		// itself is kept, until onDestroy stops it.
		m_fb_accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(
				AccessToken oldAccessToken,
				AccessToken currentAccessToken) {
			}
		};

		m_fb_profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(
					Profile oldProfile,
					Profile currentProfile) {
			}
		};

		m_fb_shareDialog = new ShareDialog(this);
		m_fb_shareDialog.registerCallback(
		        m_fb_callbackManager,
		        new FacebookCallback<Sharer.Result>() {
		            @Override
		            public void onSuccess(Sharer.Result result) {
		            	// The post id is forwarded as is, and it can be null, to
		            	// HANDLER_FACEBOOK_ON_SHARER, which calls onSharer.
		            	String postId = result.getPostId();
						Message msg = new Message();
						msg.obj = postId;
						msg.what = DataConstants.HANDLER_FACEBOOK_ON_SHARER;
						handler.handleMessage(msg);

		            }
		            @Override
		            public void onCancel() {
						Message msg = new Message();
						msg.what = DataConstants.HANDLER_FACEBOOK_ON_SHARER_DID_CANCEL;
						handler.handleMessage(msg);
		            }

		            @Override
		            public void onError(FacebookException error) {
						Message msg = new Message();
						msg.what = DataConstants.HANDLER_FACEBOOK_ON_SHARER_DID_ERROR;
						handler.handleMessage(msg);
		            }
		        });
		///////////////////////////////////////////////////////////// FaceBook End


		///////////////////////////////////////////////////////////// Google Start
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Games.API)
		.addScope(Games.SCOPE_GAMES)
		.build();
        // 구매 리스트를 모두 클리어한다.
        Datamanager.getInstance().setPurchasesClear();

        // consume 할 리스트를 모두 클리어한다.
        Datamanager.getInstance().setConsumeListClear();

        // The Games client was only built above. It connects later, through
        // HANDLER_GS_BEGIN_USER_INITATED_SIGNIN or the RC_SIGN_IN result. The purchase and consume
        // lists were emptied so that a new instance starts with nothing pending.
        Utils.setLocale(Datamanager.getInstance().getActivity());

        // A non-null saved state means the system recreated the activity. The saved home-key flag
        // and the "Destoy" marker that onDestroy writes decide whether the last run ended after
        // the user left with the home key.
        if(savedInstanceState != null) {
			m_bHomeKey = savedInstanceState.getBoolean("Homekey");
			// The marker is a one-byte preference: 1 is written by onDestroy and 0 after this
			// check. A missing preference is treated as 0.
			byte tmpByte[] = Utils.readDataPrefer(Datamanager.getInstance().getContext(), "Destoy");
			if(tmpByte == null) {
				tmpByte = new byte[]{Byte.valueOf("0")};
			}

			boolean bDestory;
			if (tmpByte[0] == 1) {
				bDestory = true;
			} else {
				bDestory = false;
			}

			// Example: Homekey true with a marker of 1 gives m_bHomeKeyDied true. Homekey true
			// with a marker of 0, or Homekey false with either marker, gives false.
			if(bDestory == true && m_bHomeKey == true) {
				m_bHomeKeyDied = true;
			} else {
				m_bHomeKeyDied = false;
			}

			// Both values are reset and the marker is rewritten as 0, so a later restore without a
			// fresh onDestroy does not report a death again.
			m_bHomeKey = false;
			tmpByte[0] = 0;
			Utils.saveDataPrefer(Datamanager.getInstance().getContext(), "Destoy", tmpByte, 1);
		}

		Datamanager.getInstance().setPackageName(getPackageName());
		Datamanager.getInstance().setExpanstionDir(Utils.getExpanstionDir());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only the height in pixels is kept from the metrics.
		Datamanager.getInstance().setScreenHeight(dm.heightPixels);
		accelerometer = new Cocos2dxAccelerometer(this);
		backgroundMusicPlayer = Cocos2dxMusic.getInstance();
		// Either player can be null. Every music and effect wrapper below checks for that and does
		// nothing, or returns a default, when it is null.
		if(backgroundMusicPlayer != null) {
			backgroundMusicPlayer.setMediaContext(Datamanager.getInstance().getContext());
		}

		soundPlayer = Cocos2dxSound.getInstance();
		if(soundPlayer != null) {
			soundPlayer.setSoundContext(this);
		}
		Cocos2dxBitmap.setContext(context);

		// The exit dialog is built once here and then only shown or dismissed.
		builder = exitPopup();

		// The native public key is fetched only when Datamanager reports the library as loaded.
		// Otherwise the helper is built with whatever key Datamanager already holds.
		if (Datamanager.getInstance().isLoadLibrary()) {
			Datamanager.getInstance().setPublicKey(nativeGetPublicKey());
		}

		// startSetup completes asynchronously. The listener records the outcome in Datamanager,
		// and case 47 and getSkuDetailIapCode check that flag before using the helper.
		mHelper = new IabHelper(this, Datamanager.getInstance().getPublicKey());
		if (Datamanager.getInstance().isDEBUG()) {
			mHelper.enableDebugLogging(true);
		}

		// 구글 IAB 셋업이 완료된 후, 정상적으로 셋업이 되었는지 확인한다.
		IabHelper.OnIabSetupFinishedListener iabSetupListener = new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Datamanager.getInstance().setStartSetupHelper(false);
				} else {
					Datamanager.getInstance().setStartSetupHelper(true);
				}
			}
		};
		mHelper.startSetup(iabSetupListener);
		handler = null;
		// The Facebook callbacks registered earlier read this static field only when they fire, by
		// which time the assignment below has run.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Dispatches on msg.what. The literal codes form the billing flow. 20 and 23 run
				// the server precheck, 21 launches the purchase, 24 verifies the receipt, and 22
				// reports success. 25 and 26 report failures, 28 logs the result, 47 reads the
				// inventory and 48 consumes purchases.
				switch (msg.what) {
					case DataConstants.HANDLER_SHOW_TOAST: {
						Utils.showToast(Cocos2dxActivity.context, (String)msg.obj);
					} break;

					case DataConstants.HANDLER_SHOW_DIALOG: {
						// The DialogMessage built by showMessageBox carries the title, the message
						// and a tag. The tag comes back through HANDLER_SHOW_DIALOG_OK when OK is
						// pressed.
						showDialog(((DialogMessage) msg.obj).title, ((DialogMessage) msg.obj).message, ((DialogMessage) msg.obj).tag);
					} break;

					case DataConstants.HANDLER_SHOW_PROGRESS: {
						// The loading_screen image must have an AnimationDrawable background. Its
						// animation is started before the overlay is shown and stopped when the
						// overlay is dismissed.
						ImageView img = (ImageView) findViewById(com.dalredex.woc.google.R.id.loading_screen);
						AnimationDrawable frameAni = (AnimationDrawable) img.getBackground();
						frameAni.start();
						getProgressLayout().setVisibility(View.VISIBLE);
					} break;

					case DataConstants.HANDLER_DISMISS_PROGRESS: {
						ImageView img = (ImageView) findViewById(com.dalredex.woc.google.R.id.loading_screen);
						AnimationDrawable frameAni = (AnimationDrawable) img.getBackground();
						frameAni.stop();
						getProgressLayout().setVisibility(View.GONE);
					} break;

					case DataConstants.HANDLER_SHOW_EXIT: {
						// Each HANDLER_SHOW_EXIT toggles the dialog, so a second request closes a
						// dialog that is still open.
						if(builder.isShowing()) {
							builder.dismiss();
						}else {
							builder.show();
						}
					} break;
							
					case DataConstants.HANDLER_NETWORK_CHANGE: {
						// arg1 is the connected value (1 or 0) that the network receiver computes.
						mGLView.onChangedNetwork(msg.arg1);
					} break;
					case DataConstants.HANDLER_PROUDNET_OnJoinServerComplete: {
						// The error cases from the network clients pass the error type's ordinal
						// and its comment. arg1 is the client index and is forwarded unchanged.
						ErrorInfo errorInfo = (ErrorInfo) msg.obj;
						mGLView.onJoinServerComplete(errorInfo.errorType.ordinal(), errorInfo.comment, msg.arg1);
						break;
					}
					case DataConstants.HANDLER_PROUDNET_OnLeaveServer: {
						ErrorInfo errorInfo = (ErrorInfo) msg.obj;
						mGLView.onLeaveServer(errorInfo.errorType.ordinal(), errorInfo.comment, msg.arg1);
						break;
					}
					case DataConstants.HANDLER_PROUDNET_OnError: {
						ErrorInfo errorInfo = (ErrorInfo) msg.obj;
						mGLView.onError(errorInfo.errorType.ordinal(), errorInfo.comment, msg.arg1);
						break;
					}
					case DataConstants.HANDLER_PROUDNET_OnWarning: {
						ErrorInfo errorInfo = (ErrorInfo) msg.obj;
						mGLView.onWarning(errorInfo.errorType.ordinal(), errorInfo.comment, msg.arg1);
						break;
					}
					case DataConstants.HANDLER_PROUDNET_OnInformation: {
						ErrorInfo errorInfo = (ErrorInfo) msg.obj;
						mGLView.onInformation(errorInfo.errorType.ordinal(), errorInfo.comment, msg.arg1);
						break;
					}
					case DataConstants.HANDLER_PROUDNET_OnException: {
						// Exceptions carry no ErrorInfo, so a fixed code of 11 and the text
						// "Exception" are passed with the client index.
						mGLView.onException(11, "Exception",msg.arg1);
						break;
					}

					case DataConstants.HANDLER_PROUDNET_OnResponse: {
						int nClientIndex = msg.arg1;
						// obj is {message id, payload bytes, payload length}. Debug builds also
						// save each payload to the SD card under its message id before the engine
						// receives it.
						Object[] objs = (Object[]) msg.obj;
						String msgID = (String) objs[0];
						byte[] byteArr = (byte[]) objs[1];
						Integer byteArrLen = (Integer) objs[2];
						if (Datamanager.getInstance().isDEBUG()) {
							Utils.saveFileToSDCard(msgID, byteArr);
						}
						mGLView.onExtensionResponse(msgID, byteArr, byteArrLen, nClientIndex);
						break;
					}

					case DataConstants.HANDLER_SHOW_WEB_VIEW: {
						// obj is {x, y, width, height, url} from showWebView. The layout is sized
						// to width by height, and its top-left corner is placed by the left and
						// top margins.
						Object[] objs = (Object[]) msg.obj;
						Integer posX = (Integer) objs[0];
						Integer posY = (Integer) objs[1];
						Integer nWidth = (Integer) objs[2];
						Integer nHeight = (Integer) objs[3];
						String url = (String) objs[4];

                        // (1) 위치 조정
						RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(nWidth, nHeight);
						layoutParms.setMargins(posX, posY, 0, 0);
						webviewLayout.setLayoutParams(layoutParms);

						// (2) 마지막 url 저장
						Datamanager.getInstance().setWebViewLastURL(url);

                        // (3) 새로운 url 세팅
                        webview.loadUrl(url);

                        // (4) View 보이도록 수정
						webviewLayout.setVisibility(View.VISIBLE);
					} break;

					case DataConstants.HANDLER_HIDE_WEB_VIEW: {
						// webview 를 초기화 하고 안뵈게 한다
						webview.loadUrl("about:blank");
						webview.clearCache(true);
						webview.clearHistory();
						webviewLayout.setVisibility(View.GONE);
						Utils.hideIME(Cocos2dxActivity.context, Cocos2dxActivity.webviewLayout);
					} break;

					case 20: {
						// Code 20, from purchaseProduct, passes the ten-element purchase array
						// straight to callRequestPurchase, which posts it again as code 23.
						callRequestPurchase(msg.obj);
					} break;

                    case 21: {
						// Code 21 comes from verifyPurchaseURL with obj {purchase array, tid}. The
						// product id is element 0 of the purchase array, and the tid becomes the
						// developer payload.
						Object[] objs0 = (Object[]) msg.obj;
						Object[] objs = (Object[]) objs0[0];
						String pid = (String) objs[0];
						String payload = (String) objs0[1];

						// The purchase is refused when there is no purchase listener or when the
						// product id or payload is null or empty. Such a refusal is reported as
						// code 25 with the E00000 tag, and the purchase flow never starts.
						if (mPurchaseFinishedListener == null || !(pid != null && !pid.equalsIgnoreCase("")) || !(payload != null && !payload.equalsIgnoreCase(""))) {
							Message msgError = new Message();
							msgError.what = 25;
							String errMsg = getResources().getString(com.dalredex.woc.google.R.string.payload_error_message);
							errMsg += "\n(eCode=E00000)";
							msgError.obj = errMsg;
							handler.sendMessage(msgError);
							break;
						}

						// While the running flag is set, onKeyDown ignores the back key.
						// onActivityResult clears the flag 40 seconds after the purchase activity
						// returns.
						Datamanager.getInstance().setRuningIAP(true);
						Datamanager.getInstance().setPayLoad(payload);
						mHelper.launchPurchaseFlow(Datamanager.getInstance().getActivity(), pid, REQUEST_CODE, mPurchaseFinishedListener, payload);
					} break;

					case 22: {
						// Code 22 comes from verifyPurchaseURL2 after the server answered "0". It
						// reports the verified purchase's SKU, payload, order id, times and raw
						// JSON to the engine.
						Purchase purchase = (Purchase) ((Object[])msg.obj)[0];
						String iapCode = purchase.getSku();
						String transactionID = purchase.getDeveloperPayload();
						String orderID = purchase.getOrderId();
						// The purchase time is in milliseconds. Example: 1500000000123 gives
						// purchaseTime 1500000000 seconds as an int and purchaseTimeMs
						// "1500000000123".
						int purchaseTime = (int)(purchase.getPurchaseTime()/1000);
						String purchaseTimeMs = ""+purchase.getPurchaseTime();
						String purchaseString = purchase.getOriginalJson();

						if (Datamanager.getInstance().isDEBUG()) {
							Log.i("IAP_TEST", "IAP_TEST ----------------------------------------------------------");
							Log.i("IAP_TEST", "IAP_TEST HANDLER_ON_PURCHASED_TRANSACTION: pid="+iapCode+", transactionID="+transactionID+
									  ", orderID="+orderID+", purchaseTime="+purchaseTime+", purchaseTimeMs="+purchaseTimeMs);
							Log.i("IAP_TEST", "IAP_TEST HANDLER_ON_PURCHASED_TRANSACTION: purchaseString=" + purchaseString );
						}

						mGLView.onPurchasedTransaction(iapCode, transactionID, orderID, purchaseTime, purchaseTimeMs, purchaseString);
					} break;

					case 23: {
						// Code 23 runs the server precheck only once billing setup has finished.
						// Otherwise it shows a toast and reports the same text as a code 25
						// failure.
						if (mHelper.ismSetupDone()) {
							verifyPurchaseURL(msg.obj);
						} else {
							String msgString = "google account does not exist.";
							showToastMessage(msgString);

							Message msgError = new Message();
							msgError.what = 25;
							msgError.obj = msgString;

							handler.sendMessage(msgError);
						}

					} break;

					case 24: {
						// Code 24 comes from verifyPurchase2 with obj {Purchase}. It starts the
						// second server check.
						verifyPurchaseURL2(msg.obj);
					} break;

					case 25: {
						String errMsg = (String) msg.obj;
						// Code 25 carries a text that is shown to the user as a purchase failure.
						mGLView.onProductPurchaseFailed(errMsg);
					} break;

					case 26: {
						// Code 26 hands the {Purchase} array itself to the engine when
						// verification failed or the request threw.
						mGLView.onProductPurchasedVerifyFailed(msg.obj);
					} break;

					case 28: {
						// Code 28 passes {payload, result, response, iab result} to
						// sendPurchaseResult. That method posts it only if a third verify URL and
						// a non-empty payload exist.
						sendPurchaseResult(msg.obj);
					} break;

					case DataConstants.HANDLER_SEND_IAP_LOG: {
						Object[] objPostData = (Object[]) msg.obj;
						sendIAPLogURL(objPostData);
					} break;

					case DataConstants.HANDLER_SEND_NEW_LOG: {
						Object[] objPostData = (Object[]) msg.obj;
						sendNewLogURL(objPostData);
					} break;

					case DataConstants.HANDLER_NETWORK_SET_TYPE_STATE: {
						// Stores the active network's type and the connected state, with arg2 1
						// meaning connected, so getNetworkType and getNetworkState can answer
						// without querying the system.
						Datamanager.getInstance().setNetworkType(msg.arg1);
						Datamanager.getInstance().setNetworkState(msg.arg2 == 1 ? true : false);
					} break;

					case DataConstants.HANDLER_SHOW_TEXT_VIEW_STATUS: {
						String defaultString = (String) msg.obj;
						// Shows the text field with the given text, and the next case hides it.
						// Both assume mGLView's text field exists.
						mGLView.getTextField().setText(defaultString);
						mGLView.getTextField().setVisibility(View.VISIBLE);
					}
					break;

					case DataConstants.HANDLER_HIDE_TEXT_VIEW_STATUS: {
						mGLView.getTextField().setVisibility(View.GONE);
					}
					break;

					case DataConstants.HANDLER_ON_DOWNLOAD_STATUS: {
						// arg1 is the HTTP response code and arg2 the client class of a download
						// started by downloadWebFile.
						int responseCode = msg.arg1;
						int nClientClass = msg.arg2;
						mGLView.onconnectionStatus(responseCode, nClientClass);
					}
					break;

					case DataConstants.HANDLER_ON_DOWNLOAD_ERROR: {
						String errMsg = (String) msg.obj;
						mGLView.onconnectionError(errMsg);
					}
					break;

					case DataConstants.HANDLER_ON_DOWNLOAD_DIDFINISH: {
						mGLView.onconnectionDidFinishLoading();
					}
					break;

					case DataConstants.HANDLER_SHOW_DIALOG_OK: {
						// arg1 is the tag that the dialog carried, so the engine can tell which
						// dialog was confirmed.
						mGLView.onAlertViewClick(msg.arg1);
					} break;

					case DataConstants.HANDLER_OPEN_URL_BROWSER: {
						openURLBrowser((String) msg.obj, msg.arg1 == 1 ? true : false);
					} break;


					case DataConstants.HANDLER_SEND_CHAT_URL: {
						// Code HANDLER_SEND_CHAT_URL moves the {url, post data} pair to a worker
						// thread. The reply arrives as the DATA, ERROR and FINISH cases below.
						sendChatURL_Call((Object[]) msg.obj);
					} break;

					case DataConstants.HANDLER_SEND_CHAT_URL_DATA: {
						mGLView.onConnectionChat((String) msg.obj);
					} break;

					case DataConstants.HANDLER_SEND_CHAT_URL_ERROR: {
						mGLView.onConnectionChatError((String) msg.obj);
					} break;

					case DataConstants.HANDLER_SEND_CHAT_URL_FINISH: {
						mGLView.onConnectionChatDidFinishLoading();
					} break;

					case DataConstants.HANDLER_GCM_DEVICE_TOKEN: {
						mGLView.onApplicationDeviceToken((String) msg.obj);
					} break;

					case DataConstants.HANDLER_GCM_DEVICE_TOKEN_ERROR: {
						mGLView.onApplicationDeviceTokenError((String) msg.obj);
					} break;

					case DataConstants.HANDLER_SEND_PUSH_URL: {
						sendPushURL_Call((Object[]) msg.obj);
					} break;

					case 47: {
                        // Code 47 does nothing until billing setup has succeeded. arg1 is passed
                        // on as the error code, and RemoteException and JSONException from the
                        // helper are swallowed.
                        if(!Datamanager.getInstance().isStartSetupHelper()) {
                            break;
                        }

						try {
							int eCode = msg.arg1;
							mHelper.getSignatureAndPurchaseDataEx(eCode);
						} catch (RemoteException err) {
						} catch (JSONException err) {
						}
					} break;

                    case 48: {
                        // Code 48 consumes only the purchases whose order id appears in the
                        // consume list. The matching ignores letter case.
                        List<Purchase> purchases = Datamanager.getInstance().getPurchases();
                        List<String> consumeList = Datamanager.getInstance().getConsumeList();
                        // consume 리스트에 있는 주문만 consumeAsync 한다.
                        List<Purchase> dataList = new ArrayList<Purchase>();

                        // Example: a consume list ["A1"] and purchases with order ids "a1" and
                        // "B2" consume only the first. An id listed twice adds its purchase twice,
                        // and an empty list passes an empty list to consumeAsync.
                        for (int consumeIndex = 0; consumeIndex < consumeList.size(); consumeIndex++) {
                            String consumeOrderID = consumeList.get(consumeIndex);

                            for (int purchaseIndex = 0; purchaseIndex < purchases.size(); purchaseIndex++) {
                                Purchase purchase = purchases.get(purchaseIndex);
                                if(purchase.getOrderId().equalsIgnoreCase(consumeOrderID)) {
                                    dataList.add(purchase);
                                }
                            }
                        }

                        // 지우는 곳.
                        mHelper.consumeAsync(dataList, mConsumeMultiFinishedListener);
                    } break;

					case DataConstants.HANDLER_SHOW_PROGRESS_IMAGE: {
						// The same start, show, stop and hide pattern as the plain progress
						// overlay, here using the loading_screen_image view and
						// progressImageLayout.
						ImageView img = (ImageView) findViewById(com.dalredex.woc.google.R.id.loading_screen_image);
						AnimationDrawable frameAni = (AnimationDrawable) img.getBackground();
						frameAni.start();
						getProgressImageLayout().setVisibility(View.VISIBLE);
					} break;

					case DataConstants.HANDLER_DISMISS_PROGRESS_IMAGE: {
						ImageView img = (ImageView) findViewById(com.dalredex.woc.google.R.id.loading_screen_image);
						AnimationDrawable frameAni = (AnimationDrawable) img.getBackground();
						frameAni.stop();
						getProgressImageLayout().setVisibility(View.GONE);
					} break;

					case DataConstants.HANDLER_SHOW_WEB_VIEW2: {
						// Same as HANDLER_SHOW_WEB_VIEW, but for the second web view, with its own
						// last-URL entry in Datamanager.
						Object[] objs = (Object[]) msg.obj;
						Integer posX = (Integer) objs[0];
						Integer posY = (Integer) objs[1];
						Integer nWidth = (Integer) objs[2];
						Integer nHeight = (Integer) objs[3];
						String url = (String) objs[4];

                        // (1) 위치 조정
						RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(nWidth, nHeight);
						layoutParms.setMargins(posX, posY, 0, 0);
						webviewLayout2.setLayoutParams(layoutParms);

                        // (2) 마지막 url 저장
                        Datamanager.getInstance().setWebViewLastURL2(url);

                        // (3) 새로운 url 세팅
                        webview2.loadUrl(url);

                        // (4) View 보이도록 수정
						webviewLayout2.setVisibility(View.VISIBLE);
					} break;

					case DataConstants.HANDLER_HIDE_WEB_VIEW2: {
						// webview 를 초기화 하고 안뵈게 한다
						webview2.loadUrl("about:blank");
						// Same reset as for the first web view: blank page, cleared cache and
						// history, hidden layout and closed keyboard.
						webview2.clearCache(true);
						webview2.clearHistory();
						webviewLayout2.setVisibility(View.GONE);
						Utils.hideIME(Cocos2dxActivity.context, Cocos2dxActivity.webviewLayout2);
					} break;

					case DataConstants.HANDLER_SHOW_CS_FOR_WEB_VIEW: {
						Object[] objs = (Object[]) msg.obj;
						Integer posX = (Integer) objs[0];
						Integer posY = (Integer) objs[1];
						Integer nWidth = (Integer) objs[2];
						Integer nHeight = (Integer) objs[3];
						String url = (String) objs[4];
						// obj extends the web view layout with LID, LANG and MODEL at indexes 5 to
						// 7. They are appended unencoded, so url "cs", LID "ab", LANG 2 and MODEL
						// "X1" load "cs?LID=ab&LANG=2&MODEL=X1" in the first web view.
						String LID = (String) objs[5];
						Integer LANG = (Integer) objs[6];
						String MODEL = (String) objs[7];

                        // (1) 위치 조정
						RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(nWidth, nHeight);
						layoutParms.setMargins(posX, posY, 0, 0);
						webviewLayout.setLayoutParams(layoutParms);

                        // (2) 새로운 url 세팅
						url += "?LID="+LID+"&LANG="+LANG.toString()+"&MODEL="+MODEL;
                        Datamanager.getInstance().setWebViewLastURL(url);

                        // (3) 새로운 url 세팅
                        webview.loadUrl(url);

                        // (4) View 보이도록 수정
						webviewLayout.setVisibility(View.VISIBLE);
					} break;

					case DataConstants.HANDLER_SHOW_FORUM_FOR_WEB_VIEW: {

						Object[] objs = (Object[]) msg.obj;
						Integer posX = (Integer) objs[0];
						Integer posY = (Integer) objs[1];
						Integer nWidth = (Integer) objs[2];
						Integer nHeight = (Integer) objs[3];
						String url = (String) objs[4];
						String LID = (String) objs[5];
						Integer LANG = (Integer) objs[6];
						String MODEL = (String) objs[7];
						// Adds ZoneID and CountryName at indexes 8 and 9 to the customer-service
						// layout. They are appended the same way, again without encoding, and the
						// page loads in the first web view.
						Integer ZoneID = (Integer) objs[8];
						String CountryName = (String) objs[9];

                        // (1) 위치 조정
						RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(nWidth, nHeight);
						layoutParms.setMargins(posX, posY, 0, 0);
						webviewLayout.setLayoutParams(layoutParms);

                        // (2) 새로운 url 세팅
						url += "?LID="+LID+"&LANG="+LANG.toString()+"&MODEL="+MODEL+"&ZoneID="+ZoneID+"&CountryName="+CountryName;
                        Datamanager.getInstance().setWebViewLastURL(url);

                        // (3) 새로운 url 세팅
                        webview.loadUrl(url);

                        // (4) View 보이도록 수정
						webviewLayout.setVisibility(View.VISIBLE);
					} break;

					case DataConstants.HANDLER_ADD_MESSAGE: { // registLocalNotification
						Object[] objs = (Object[]) msg.obj;
						// obj is {type, key, title, message, seconds} from
						// registLocalNotification.
						int nType = (Integer) objs[0];
						String keyValue = (String) objs[1];
						String title = (String) objs[2];
						String strMsg = (String) objs[3];
						long nRemainTimeSec = (long) objs[4];
						// The delay is given in seconds and addAlarm takes milliseconds. Example:
						// 90 seconds becomes 90000 milliseconds, counted from now inside addAlarm.
						addAlarm(nType, keyValue, title, strMsg, nRemainTimeSec * 1000);
					} break;

					case DataConstants.HANDLER_SHOW_GCM_DIALOG: {
						Object[] objs = (Object[]) msg.obj;
						String title = (String) objs[0];
						String message = (String) objs[1];
						// A tag of -1 still comes back through HANDLER_SHOW_DIALOG_OK when the
						// user presses OK.
						showDialog(title, message, -1);
					} break;

					case DataConstants.HANDLER_REMOVE_LOCAL_MESSAGE: {
						Object[] objs = (Object[]) msg.obj;
						// obj is {notification type, city id, key}. removeAlarm cancels every
						// scheduled alarm that Datamanager matches to them.
						int notiType = (Integer) objs[0];
						String cityID = (String)objs[1];
						String keyValue = (String) objs[2];
						removeAlarm(notiType, cityID, keyValue);
					} break;

					case DataConstants.HANDLER_NETWORK_MONITORING: {
						// Registration happens on the main thread, and repeated requests register
						// only one receiver.
						registerNetWorkChangeMonitorRecevier();
					} break;

					case DataConstants.HANDLER_ON_RECEIVE_PUSH_MESSAGE: {
						String message = (String) msg.obj;
						mGLView.onReceivePushMessage(message);
					} break;

					case DataConstants.HANDLER_FACEBOOK_OPEN_ACTIVE_SESSION: {
						boolean isAllowLoginUI = (msg.arg1 == 1) ? true : false;
						String permission = (String) msg.obj;
						// The permission string is split on colons. Example:
						// "public_profile:email" becomes ["public_profile", "email"]. arg1, the
						// login UI flag, is not needed for this login call.
						List<String> permissionList = Arrays.asList(permission.split(":"));

						try {
							LoginManager.getInstance().logInWithReadPermissions(Cocos2dxActivity.this, permissionList);
						}
						catch (Exception e)
						{
						}
					} break;

					case DataConstants.HANDLER_FACEBOOK_ON_OPEN_SESSION_WITH_ALLOW_LOGIN_UI: {
						// obj is {facebook id, user name, message} and arg2 is the error code.
						// When the login callback calls handleMessage directly, arg1 stays 0.
						int state = msg.arg1;
						int errorCode = msg.arg2;
						Object[] objs = (Object[]) msg.obj;
						String fbID = (String) objs[0];
						String userName = (String) objs[1];
						String message = (String) objs[2];
						mGLView.onOpenSessionWithAllowLoginUI(state, errorCode, message, fbID, userName);
					} break;

					case DataConstants.HANDLER_FACEBOOK_FB_REQUEST_FRIEND_LIST: {
						// arg1 is a request-case number that is echoed back with the reply. q is
						// used as the graph path.
						int nAppRequestCase = msg.arg1;
						String q = (String) msg.obj;
						getFBRequestFriendListURL(nAppRequestCase, q);
					} break;

					case DataConstants.HANDLER_FACEBOOK_ON_FB_REQUEST_FRIEND_LIST: {
						int nAppRequestCase = msg.arg1;
						int nErrorCode = msg.arg2;
						String jsonData = (String) msg.obj;
						mGLView.onFBRequestFriendList(nAppRequestCase, jsonData, nErrorCode);
					} break;

					case DataConstants.HANDLER_FACEBOOK_FB_REQUEST_APP_REQUEST_LIST: {
						int nAppRequestCase = msg.arg1;
						String q = (String) msg.obj;
						getFBRequestAppRequestListURL(nAppRequestCase, q);
					} break;

					case DataConstants.HANDLER_FACEBOOK_ON_FB_REQUEST_APP_REQUEST_LIST: {
						int nAppRequestCase = msg.arg1;
						int nErrorCode = msg.arg2;
						String jsonData = (String) msg.obj;
						mGLView.onFBRequestAppRequestList(nAppRequestCase, jsonData, nErrorCode);
					} break;

					case DataConstants.HANDLER_FACEBOOK_FB_REQUEST_INVITE: {
						Object[] objs = (Object[]) msg.obj;
						String action = (String) objs[0];
						// The friend id is written as decimal text into "to". Example: 12345
						// becomes "12345". The action names the web dialog to open.
						long friendID = (long) objs[1];
						String message = (String) objs[2];

						Bundle params = new Bundle();
						params.putString("message", message);
						params.putString("to",""+friendID);

						showDialogWithoutNotificationBar(action, params);
					} break;

					case DataConstants.HANDLER_FACEBOOK_NOTIFICATION_CLEAR_GIFTINDEX: {
						int nGiftIndex = msg.arg1;
						// When the request id is non-empty, it is deleted through the Graph API.
						// An empty or null id sends nothing.
						String requestid = (String)msg.obj;

						if(requestid != null && requestid.length() > 0) {
							GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(), requestid, null).executeAsync();
						}
					} break;
					case DataConstants.HANDLER_FACEBOOK_NOTIFICATION_CLEAR: {
						String requestid = (String)msg.obj;

						if(requestid != null && requestid.length() > 0) {
							GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(), requestid, null).executeAsync();
						}
					} break;

					case DataConstants.HANDLER_FACEBOOK_NOTIFICATION_GET: {
						int nGiftIndex = msg.arg1;
						int nAppRequestCase = msg.arg2;
						String requestid = (String)msg.obj;
						// A notification lookup reuses the app request list path with the request
						// id as the graph path. arg2 becomes the request case of the reply.
						getFBRequestAppRequestListURL(nAppRequestCase, requestid);
					} break;

					case DataConstants.HANDLER_FACEBOOK_SEND_REQUEST: {
						Object[] objs = (Object[]) msg.obj;
						String action = (String) objs[0];
						long friendID = (long) objs[1];
						String giftMessage = (String) objs[2];
						// Every gift request sends the same fixed data string with the friend id
						// and message.
						String giftStr = "{\"Jewel\":\"1\"}";

						Bundle params = new Bundle();
						params.putString("message", giftMessage);
						params.putString("data", giftStr);
						params.putString("to",""+friendID);

						showDialogWithoutNotificationBar(action, params);
					} break;

					case DataConstants.HANDLER_FACEBOOK_LOAD_THUMBNAIL:
					case DataConstants.HANDLER_FACEBOOK_LOAD_THUMBNAIL_FOR_INVITE: {

						// Both thumbnail codes share this path. The user id is passed through so
						// the reply can be matched to its owner.
						Object[] objsThumbnail = (Object[]) msg.obj;
						final String imageURL = (String) objsThumbnail[0];
						final String userID = (String) objsThumbnail[1];

						new Thread(new Runnable() {
							public void run() {
								try {
									URL url = new URL(imageURL);
									HttpURLConnection cn = (HttpURLConnection)url.openConnection();
									// Reading a header sends the request. After that, getURL
									// reports the address the connection ended at after any
									// redirects it followed, and that address is what gets
									// downloaded.
									cn.getHeaderField("Location");
									String tmpStr = cn.getURL().toString();
									cn.disconnect();
									downloadBitmap(tmpStr, userID);
								}
								catch(Exception e) {

								}
							}
						}).start();
					} break;

					case DataConstants.HANDLER_FACEBOOK_ON_LOAD_THUMBNAIL: {

						Object[] objs = (Object[]) msg.obj;
						String userID = (String)objs[0];
						Bitmap bmp = (Bitmap)objs[1];

						// The bitmap is compressed to JPEG bytes before crossing to the engine, so
						// the engine receives encoded image data and its length.
						byte[] thumbnailData = Utils.bitmapToByteArray(bmp, Bitmap.CompressFormat.JPEG);
						int nSize = thumbnailData.length;

						mGLView.onLoadthumbnail(userID, thumbnailData, nSize);

					} break;

					case DataConstants.HANDLER_FACEBOOK_DIALOG_COMPLETE_WITH_URL: {
						String url = (String) msg.obj;
						mGLView.dialogCompleteWithUrl(url);
					}
					break;

					case DataConstants.HANDLER_FACEBOOK_ON_SESSION_STATE_CHANGED: {
						int state = msg.arg1;
						mGLView.onSessionStateChanged(state);
					}
					break;

					case DataConstants.HANDLER_FACEBOOK_ON_START_FOR_POST_WITH_GRAPH_PATH: {

						// obj is {message, link, picture, description}, posted asynchronously as a
						// POST to me/feed with the current token. arg1, the mission id, is not
						// sent.
						Object[] objs =  (Object[])msg.obj;
						int nMissionID = msg.arg1;
						final String message = (String)objs[0];
						final String link = (String)objs[1];
						final String picture = (String)objs[2];
						final String description = (String)objs[3];

						Bundle params = new Bundle();
						params.putString("message", message);
						params.putString("link", link);
						params.putString("picture", picture);
						params.putString("description", description);
						new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed", params, HttpMethod.POST).executeAsync();
					} break;

					case DataConstants.HANDLER_FACEBOOK_REQUEST_PUBLISH_PERMISSIONS: {
						int nShareID = msg.arg1;
						int nMissionID = msg.arg2;

						// Raises the permission flag before logging in, so the shared login
						// callback answers the permission request instead of reporting a login.
						m_bGettingPermistion = true;
						m_nShareID = nShareID;
						m_nMissionID = nMissionID;
						LoginManager.getInstance().logInWithPublishPermissions(Cocos2dxActivity.this, Arrays.asList("publish_actions"));
					} break;

					case DataConstants.HANDLER_FACEBOOK_ON_REQUEST_PUBLISH_PERMISSIONS: {
						int nErrorCode = msg.arg1;
						int bFoundPermission = msg.arg2;
						// Returns the share and mission ids saved at request time, together with
						// arg1 as the error code and arg2 as 1 when publish_actions is held.
						mGLView.onRequestPublishPermissions(m_nShareID, m_nMissionID, nErrorCode, bFoundPermission);
					} break;

					case DataConstants.HANDLER_FACEBOOK_REQUEST_ME_PERMISSIONS: {
						int nShareID = msg.arg1;
						int nMissionID = msg.arg2;
						m_nShareID = nShareID;
						m_nMissionID = nMissionID;
						// Asking for the current permissions needs no login: it answers at once
						// from the current token's permission set.
						answerPublishPermissions(0);
					} break;

					case DataConstants.HANDLER_FACEBOOK_ON_START_WITH_COMPLETION_HANDLER: {
						Object[] objs = (Object[]) msg.obj;
						String fbID = (String)objs[0];
						String fbName = (String)objs[1];
						String fbError = (String)objs[2];
						mGLView.onStartWithCompletionHandler(fbID, fbName, fbError);
					} break;

					case DataConstants.HANDLER_FACEBOOK_ON_REQUEST_FB2_FRIENDLIST: {
						String responseData = (String)msg.obj;
						mGLView.onRequestFB2FriendList(responseData);
					} break;

					case DataConstants.HANDLER_FACEBOOK_INVITE_FACEBOOK_FRIENDS: {
						String appLinkURL = (String) msg.obj;

						// The invite dialog opens only when the SDK says it can be shown.
						// Otherwise nothing happens and no reply is sent.
						if (AppInviteDialog.canShow()) {
							AppInviteContent content = new AppInviteContent.Builder()
								.setApplinkUrl(appLinkURL)
								.build();
							AppInviteDialog.show(Cocos2dxActivity.this, content);
						}
					} break;

					case DataConstants.HANDLER_OPEN_URL_WITH_FACEBOOK: {
						openURLWithFaceBookBrowser((String) msg.obj);
					} break;

					case DataConstants.HANDLER_FACEBOOK_START_WITH_COMPLETION: {
						// Sends a me request with the current token. The id and name are posted
						// back only when the response carries a JSON object; otherwise no reply
						// reaches the engine.
						AccessToken accessToken = AccessToken.getCurrentAccessToken();
						GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								if (object != null) {
									String fbID = object.optString("id");
									String fbName = object.optString("name");
									String fbError = "";
									Message msg = new Message();
									Object[] objs = {fbID, fbName, fbError};
									msg.obj = objs;
									msg.what = DataConstants.HANDLER_FACEBOOK_ON_START_WITH_COMPLETION_HANDLER;
									handler.sendMessage(msg);
								}
							}
						}).executeAsync();
					} break;

					case DataConstants.HANDLER_FACEBOOK_REQUEST_FB2FRIEND_LIST: {
						// obj is the graph path. The raw response, with null turned into "", is
						// sent back as HANDLER_FACEBOOK_ON_REQUEST_FB2_FRIENDLIST.
						String graphPath = (String)msg.obj;
						GraphRequest request = GraphRequest.newGraphPathRequest(
								AccessToken.getCurrentAccessToken(),
								graphPath,
								new GraphRequest.Callback() {
									@Override
									public void onCompleted(GraphResponse response) {
										String responseData = response.getRawResponse();
										if (responseData == null) {
											responseData = "";
										}
										Message msg = new Message();
										msg.obj = responseData;
										msg.what = DataConstants.HANDLER_FACEBOOK_ON_REQUEST_FB2_FRIENDLIST;
										handler.sendMessage(msg);
									}
								});

						request.executeAsync();
					} break;

					case DataConstants.HANDLER_FACEBOOK_SHARER: {
						Object[] objs = (Object[]) msg.obj;
						String contentURL = (String)objs[0];
						String imageURL = (String)objs[1];
						String contentDescription = (String)objs[2];
						String contentTitle = (String)objs[3];


						// Shares only when the dialog can show link content. The Facebook popup
						// flag is raised just before the dialog opens.
						if (ShareDialog.canShow(ShareLinkContent.class)) {
							ShareLinkContent linkContent = null;
								linkContent = new ShareLinkContent.Builder()
									.setContentTitle(contentTitle)
									.setContentDescription(contentDescription)
									.setContentUrl(Uri.parse(contentURL))
									.setImageUrl(Uri.parse(imageURL))
									.build();
							Datamanager.getInstance().setFaceBookPopup(true);
						    m_fb_shareDialog.show(linkContent);
						}
					} break;

					case DataConstants.HANDLER_GS_BEGIN_USER_INITATED_SIGNIN: {  //gsLogin

						// A debug ping is queued only when the native log base URL is non-empty.
						// Example: base "log/" pings "log/GoogleLogin.php". sendDebugCall still
						// drops it unless the log level is above 0.
						String baseURL = nativeGetLogBaseURL();
						if(baseURL.equalsIgnoreCase("") == false) {
							sendDebugCall(baseURL+"GoogleLogin.php", null);
						}

		                // Connecting only when disconnected keeps a second request from restarting
		                // a connection in progress. Failures go to onConnectionFailed.
		                if(! mGoogleApiClient.isConnected()) {
		                    mSignInClicked = true;
		                    mGoogleApiClient.connect();
		                }
					} break;

					case DataConstants.HANDLER_GS_SIGN_OUT: { //gsLogOut
		                // Signs out and disconnects only when connected. The engine is told the
		                // player is unauthenticated in every case.
		                if(mGoogleApiClient.isConnected()) {
		                	mSignInClicked = false;
		                	Games.signOut(mGoogleApiClient);
		                    mGoogleApiClient.disconnect();
		                }
						mGLView.onLocalPlayerAuthenticationChanged(false, "", "");
					} break;

					case DataConstants.HANDLER_GS_UNLOCK_ACHIEVEMENT: { //gsUnlockAchievement
						if(mGoogleApiClient.isConnected()) {
							String achievement_id = (String)msg.obj;
							Games.Achievements.unlock(mGoogleApiClient, achievement_id);
						}
					} break;

					case DataConstants.HANDLER_GS_INCREMENT_ACHIEVEMENT: { //gsIncrementAchievement

						// arg1 is the target step count, already cut to an int by
						// gsIncrementAchievement. The achievements are loaded on a worker thread,
						// and the increment happens in the load callback.
						final int percent = msg.arg1;
						final String achievement_id = (String)msg.obj;

				        if (mGoogleApiClient != null) {
				            if(mGoogleApiClient.isConnected()) {
				            	new Thread(new Runnable() {
				            		public void run() {
				            			PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load(mGoogleApiClient, false);

				            			// Load Achievement
				            	        ResultCallback<Achievements.LoadAchievementsResult> mResultCallback = new
				            	        ResultCallback<Achievements.LoadAchievementsResult>() {
				            	            @Override
				            	            public void onResult(Achievements.LoadAchievementsResult result) {
				            	                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				            	                	AchievementBuffer buffer = result.getAchievements();

				            	                    int size = buffer.getCount();
				            	                    for (int i = 0; i < size; i++) { 	
				            	                        Achievement acm = buffer.get(i);
				            	                        if (acm != null && acm.getType() == Achievement.TYPE_INCREMENTAL) {
				            	                        	String achievementId = acm.getAchievementId();
				            	                        	if (achievementId.equalsIgnoreCase(achievement_id) == true) {
			                	                            	int currentSteps = acm.getCurrentSteps();
			                	                            	int totalSteps = acm.getTotalSteps();
			                	                            	// Only the missing steps are added. Example: current
			                	                            	// 3, target 10 and total 20 increments by 7. A
			                	                            	// current count of 10 or more, or one that has
			                	                            	// already reached the total, adds nothing.
			                	                            	if(currentSteps < percent && currentSteps < totalSteps) {
				                	                            	// 목표치까지 남은 단계만큼 증가시킨다.
				                	                            	int numSteps = percent-currentSteps;
				                	                            	if(achievement_id != null && achievement_id.length() > 0) {
				                	                            		Games.Achievements.incrementImmediate(mGoogleApiClient, achievement_id, numSteps);
				                	                            	}

			                	                            	}
			                	                            	break;
				            	                        	}
				            	                        }
				            	                    }
				            	                    // The buffer is closed only after a successful load,
				            	                    // once the matching achievement has been handled.
				            	                    buffer.close();
				            	                }
				            	            }
				            	        };
				            	        result.setResultCallback(mResultCallback);
				            		}
				            	}).start();
				            }
				        }
					} break;

					case DataConstants.HANDLER_GS_SHOW_ACHIEVEMENT: { //gsShowAchievement
						if(mGoogleApiClient.isConnected()) {
				        	// Opens the achievements screen only while connected. Its result comes
				        	// back under REQUESTCODE_GS_SHOW_ACHIEVEMENT.
				        	Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
				        	startActivityForResult(intent, DataConstants.REQUESTCODE_GS_SHOW_ACHIEVEMENT); 	
						}
					} break;
								
					case DataConstants.HANDLER_GS_SUBMIT_SCORE: { //gsSubmitScore

						Object[] objs = (Object[]) msg.obj;
						String leaderBoard_id = (String)objs[0];
						// obj is {leaderboard id, score}. The score is submitted only while
						// connected.
						int score = (Integer)objs[1];

						if(mGoogleApiClient.isConnected()) {
							Games.Leaderboards.submitScoreImmediate(mGoogleApiClient, leaderBoard_id, score);
				        }
					} break;
					
					case DataConstants.HANDLER_GS_SHOW_LEADERBOARD: { //gsShowLeaderboard
				        if(mGoogleApiClient.isConnected()) {
				        	Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient);
				        	startActivityForResult(intent, DataConstants.REQUESTCODE_GS_SHOW_LEADERBOARD);
				        }
					} break;
								
					case DataConstants.HANDLER_GS_ON_LOCAL_PLAYER_AUTHENTICATION_CHANGED: { //localPlayerAuthenticationDidChange
						Object[] objs = (Object[]) msg.obj;
						// obj is {authenticated, player id, name}. The same message shape comes
						// from onConnected, the authentication check, sign-out and cancelled
						// results.
						boolean isAuthenticated = (Boolean)objs[0];
						String playerID = (String)objs[1];
						String userName = (String)objs[2];
						mGLView.onLocalPlayerAuthenticationChanged(isAuthenticated, playerID, userName);
					} break;

					case DataConstants.HANDLER_GS_ACHIEVEMENTS_LOAD: { //gsLoadAchievements
				        if(mGoogleApiClient.isConnected()) {
				        	gsLoadAchievements();
				        }
					} break;
						
					case DataConstants.HANDLER_GS_ON_ACHIEVEMENTS_LOADED: { //gsLoadAchievements
						String jsonData = (String) msg.obj;
						mGLView.onAchievementsLoaded(jsonData);
					} break;

					case DataConstants.HANDLER_GS_ON_ACHIEVEMENT_REPORTED: { //gsIncrementAchievement
						Object[] objs = (Object[]) msg.obj;
						String achievementId = (String) objs[0];
						// obj is {achievement id, percent}, passed to the engine unchanged.
						int percentComplete = (int)objs[1];
						mGLView.onAchievementReported(achievementId, percentComplete);
					} break;
					
					case DataConstants.HANDLER_GS_ON_CANCELLED: { //gsLoginFailed(returnToGame)
						mGLView.onGsCancelled();

					} break;

                    case DataConstants.HANDLER_KILL_APPLICATION: {
                        requestKillApplication();
                    } break;

					case DataConstants.HANDLER_SEND_DEBUG_CALL_URL: {
						Object[] objGetData = (Object[])msg.obj;
						sendDebugCallURL(objGetData);

					} break;

					case DataConstants.HANDLER_OPEN_URL_WITHOUT_APPKILL_BROWSER: {
						openURLWithOutAppKillBrowser((String) msg.obj);
					} break;

					case DataConstants.HANDLER_SEND_WORLD_CHAT_URL: {
						sendWorldChatURL_Call((Object[]) msg.obj);
					} break;

					case DataConstants.HANDLER_SEND_WORLD_CHAT_URL_DATA: {
						mGLView.onConnectionWorldChat((String) msg.obj);
					} break;

					case DataConstants.HANDLER_SEND_WORLD_CHAT_URL_ERROR: {
						mGLView.onConnectionWorldChatError((String) msg.obj);
					} break;

					case DataConstants.HANDLER_SEND_WORLD_CHAT_URL_FINISH: {
						mGLView.onConnectionWorldChatDidFinishLoading();
					} break;

					case DataConstants.HANDLER_CALL_GC: {
						System.gc();

					} break;

					case DataConstants.HANDLER_SAVE_DATA_PREFER: {
						Object[] obj = (Object[]) msg.obj;
						String fileName = (String) obj[0];
						// array() returns the array that saveDataPrefer wrapped, so the bytes
						// written are whatever the caller's array holds when this message runs.
						byte[] buffer = ((ByteBuffer) obj[1]).array();
						int size = (Integer) obj[2];
						Utils.saveDataPrefer(Cocos2dxActivity.context, fileName, buffer, size);
					} break;

					case DataConstants.HANDLER_DELETE_DATA_PREFER: {
						final String fileName = (String) msg.obj;
						new Thread(new Runnable() {
							public void run() {

							// Deletion runs on its own thread, so the handler does not wait for
							// it.
							Utils.deleteDataPrefer(Cocos2dxActivity.context, fileName);
							}
						}).start();

					} break;

					case DataConstants.HANDLER_SET_LOG_LEVEL: {
						// obj is a boxed int from setLogLevel. Storing it on a worker thread means
						// a sendDebugCall made right after may still see the old level.
						final int logLevel = (int) msg.obj;
						new Thread(new Runnable() {
							public void run() {
								Datamanager.getInstance().setLogLevel(logLevel);
							}
						}).start();
					} break;

					case DataConstants.HANDLER_GS_PLAYER_AUTHENTICATION: { //gsLocalPlayerAuthentication
						
						// When connected, the engine gets the player's id and name, followed by an
						// achievement load. If Games has no current player, nothing is sent. When
						// disconnected, an unauthenticated report with empty strings is sent.
						if(mGoogleApiClient.isConnected()) {

							Message msg1 = new Message();
							msg1.what = DataConstants.HANDLER_GS_ON_LOCAL_PLAYER_AUTHENTICATION_CHANGED;
							boolean isAuthenticated = true;
							String playerID = "";
							String userName = "";
							if (mGoogleApiClient != null) {
								if (Games.Players.getCurrentPlayer(mGoogleApiClient) != null) {
									playerID = Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId();
									userName = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
									Object[] objs = { isAuthenticated, playerID, userName };
									msg1.obj = objs;
									Cocos2dxActivity.handler.sendMessage(msg1);
									Message msg2 = new Message();
									msg2.what = DataConstants.HANDLER_GS_ACHIEVEMENTS_LOAD;
									Cocos2dxActivity.handler.sendMessage(msg2);
								}
							}
				        }else {
							Message msg1 = new Message();
							msg1.what = DataConstants.HANDLER_GS_ON_LOCAL_PLAYER_AUTHENTICATION_CHANGED;
							boolean isAuthenticated = false;
							String playerID = "";
							String userName = "";

							Object[] objs = { isAuthenticated, playerID, userName };
							msg1.obj = objs;
							Cocos2dxActivity.handler.sendMessage(msg1);
						}
					} break;

					case DataConstants.HANDLER_FACEBOOK_ON_SHARER: { // onSuccess
						String postId = (String) msg.obj;
						mGLView.onSharer(postId);
					} break;

					case DataConstants.HANDLER_FACEBOOK_ON_SHARER_DID_CANCEL: { // onCancel
						mGLView.onSharerDidCancel();
					} break;

					case DataConstants.HANDLER_FACEBOOK_ON_SHARER_DID_ERROR: { // onError
						mGLView.onSharerDidError();
					} break;

					case DataConstants.HANDLER_SEND_PUSH_URL_FB: {
						// obj is the eight-element array from sendPushUrlFB. Posting runs on a
						// worker thread.
						sendPushUrlFB_Call((Object[]) msg.obj);
					} break;

					default:
						break;
				}  
			}
		};

		// Publishing the handler lets other classes, such as download code, post to the same
		// main-thread switch.
		Datamanager.getInstance().setHandler(handler);
		if (Datamanager.getInstance().isDEBUG()) {
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						this.getPackageName(),
						PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
				}
			} catch (Exception e) {

			}
		}

		// The network clients are created last, because they need the handler that was just built.
		Cocos2dxActivity.mGameActivity = this;
		Cocos2dxActivity.entryClient = new PN_EntryClient(Cocos2dxActivity.handler);
		Cocos2dxActivity.gameClient = new PN_GameClient(Cocos2dxActivity.handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the first look at every result. Only results it does not claim
		// reach the superclass.
		if (mHelper != null) {
			// requestCode가 IabHelper의 요청 코드와 일치하지 않으면 다른 곳에서 처리해야합니다.
			if ( !mHelper.handleActivityResult(requestCode, resultCode, data) ) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}

		// The Facebook callback manager receives every result, including ones already handled
		// above. This is how login and share callbacks fire.
		if(Cocos2dxActivity.m_fb_callbackManager!=null) {
			Cocos2dxActivity.m_fb_callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		switch (requestCode) {
			case RC_SIGN_IN:
					// Clearing the flag lets onConnectionFailed start a new resolution after this
					// one ends.
					mResolvingConnectionFailure = false;
					if (resultCode == RESULT_OK) {
						// A successful resolution connects again, unless the client is already
						// connected.
						if (mGoogleApiClient.isConnected() == false) {
							mGoogleApiClient.connect();
						}
					} else if (resultCode == RESULT_CANCELED) {
						// A cancel disconnects and records the cancel, so gsLogin stays quiet
						// until gsReLogin or gsSetUserCanceled(false). The engine is told the
						// player is not authenticated.
						if (mGoogleApiClient.isConnected()) {
							mGoogleApiClient.disconnect();
						}

						Datamanager.getInstance().setActivityResultLoginUserCanceled(true);
						Message msgChanged = new Message();
						msgChanged.what = DataConstants.HANDLER_GS_ON_LOCAL_PLAYER_AUTHENTICATION_CHANGED;
						boolean isAuthenticated = false;
						String playerID = "";
						String userName = "";
						Object[] objs = { isAuthenticated, playerID, userName };
						msgChanged.obj = objs;
						handler.sendMessage(msgChanged);
					} else {
						// Any other result shows BaseGameUtils' error dialog with the
						// sign-in-failed text.
						BaseGameUtils.showActivityResultError(this, requestCode, resultCode, com.dalredex.woc.google.R.string.gamehelper_sign_in_failed);
					}
				break;

			case 10001:{
				// This local Handler hides the static field inside this case. It posts the flag
				// reset 40 seconds later, so the back key stays blocked for that time after the
				// purchase activity returns.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Datamanager.getInstance().setRuningIAP(false);
					}
				}, 40000);
			}break;

			case DataConstants.REQUESTCODE_GS_SHOW_ACHIEVEMENT:
			case DataConstants.REQUESTCODE_GS_SHOW_LEADERBOARD:
				// A result code of 10001 from the achievements or leaderboard screen is treated
				// like a sign-in cancel: the client disconnects and the engine is told the player
				// is unauthenticated.
				if (resultCode == 10001) {
					if (mGoogleApiClient.isConnected()) {
						mGoogleApiClient.disconnect();
					}
					Datamanager.getInstance().setActivityResultLoginUserCanceled(true);
					Message msgChanged = new Message();
					msgChanged.what = DataConstants.HANDLER_GS_ON_LOCAL_PLAYER_AUTHENTICATION_CHANGED;
					boolean isAuthenticated = false;
					String playerID = "";
					String userName = "";
					Object[] objs = { isAuthenticated, playerID, userName };
					msgChanged.obj = objs;
					handler.sendMessage(msgChanged);
				}
				break;

			default:
				break;
			}
	}

	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

	/**
	 * Starts a purchase by posting code 20 with the ten arguments in call order. verifyPurchaseURL
	 * later reads index 0 as the product id, 7 as the zone, 8 as the login id and 9 as the
	 * precheck URL. The second verify URL is stored now for verifyPurchaseURL2.
	 */
	public static void purchaseProduct(String iapCode, int bonusItemID, int bonusJewel, String desc1, String desc2, int jewel, String tidSecretKey, int zoneId, String loginID, String verifyURL, String verifyURL2) {

		Datamanager.getInstance().setVerifyURL2(verifyURL2);

		if(Datamanager.getInstance().isDEBUG()) {
			Datamanager.getInstance().setIapCode(iapCode);
		}

		Message msg = new Message();
		msg.what = 20;

		Object[] tmpObj = {iapCode, bonusItemID, bonusJewel, desc1, desc2, jewel, tidSecretKey, zoneId, loginID, verifyURL};
		msg.obj = tmpObj;

		Cocos2dxActivity.handler.sendMessage(msg);
	}

	/**
	 * Builds a Purchase from the receipt JSON and saves the receipt and signature for
	 * verifyPurchaseURL2. Malformed JSON throws JSONException, which is caught, so nothing is
	 * posted.
	 */
	public static void verifyPurchase2(final String signature, final String receiptdata) {
		try {
			final Purchase purchase = new Purchase("inapp", receiptdata, signature);

			Datamanager.getInstance().setPurchaseData(receiptdata);
			Datamanager.getInstance().setDataSignature(signature);

			Message msgError = new Message();
			Object[] objs = {purchase};
			msgError.obj = objs;
			msgError.what = 24;
			handler.sendMessage(msgError);
		} catch (final JSONException e) {
		}
	}


	/**
	 * Posts code 23, which runs the server precheck only once billing setup is done.
	 */
	public static void verifyPurchase(Object obj) {
		Message msg = new Message();
		msg.what = 23;
		msg.obj = obj;
		handler.sendMessage(msg);
	}


	/**
	 * Runs the server precheck on a worker thread. It posts account, zone, product id and a fresh
	 * tid, Base64-decodes the reply, and continues to code 21 only when the reply is "0". Every
	 * other outcome becomes code 25.
	 */
	public void verifyPurchaseURL(final Object obj) {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				// A new tid is created for each precheck. It travels in code 21 and becomes the
				// purchase's developer payload, which verifyPurchaseURL2 later sends as "tid".
				String tid = Utils.createNewTID();
				HttpClient client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 타임아웃 설정
				HttpConnectionParams.setSoTimeout(httpParams, 10000); // 타임아웃 설정

                // Account and zone are saved in Datamanager because verifyPurchaseURL2,
                // sendPurchaseResult and the purchase listener read them from there, not from this
                // array.
                Datamanager.getInstance().setAccount((String) ((Object[])obj)[8]);
                Datamanager.getInstance().setZone(String.valueOf((Integer) ((Object[])obj)[7]));
				HttpPost post = new HttpPost((String)((Object[])obj)[9]);
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("account", ((String) ((Object[])obj)[8])));
				params.add(new BasicNameValuePair("zone", String.valueOf(((Integer) ((Object[])obj)[7]))));
				params.add(new BasicNameValuePair("pid", (String)((Object[])obj)[0]));
				params.add(new BasicNameValuePair("tid", tid));
				try {
					// A failure to build the form entity stops here with the E00000 tag, so no
					// request is sent.
					post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 25;
					String errMsg = getResources().getString(com.dalredex.woc.google.R.string.payload_error_message);
					errMsg += "\n(eCode=E00000)";
					msg.obj = errMsg;

					handler.sendMessage(msg);
					return;
				}

				try {

					String response = EntityUtils.toString(client.execute(post).getEntity());
					// The reply is Base64 text. getBase64Decode also turns every % into a
					// full-width percent sign before the comparison.
					response = getBase64Decode(response);
					// Example: a decoded reply of "0" continues to the purchase. "1", an empty
					// string or any other text gives E00001. A ParseException gives E00002, and
					// any other exception, such as a timeout, gives E00003.
					if(response.equalsIgnoreCase("0")) {
						Message msg = new Message();
						msg.what = 21;

						Object[] startObjs = { obj, tid };
						msg.obj = startObjs;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 25;
						String errMsg = getResources().getString(com.dalredex.woc.google.R.string.payload_error_message);
						errMsg += "\n(eCode=E00001)";
						msg.obj = errMsg;
						handler.sendMessage(msg);
					}
				} catch (ParseException e) {
					Message msg = new Message();
					msg.what = 25;
					String errMsg = getResources().getString(com.dalredex.woc.google.R.string.payload_error_message);
					errMsg += "\n(eCode=E00002)";
					msg.obj = errMsg;
					handler.sendMessage(msg);

				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 25;
					String errMsg = getResources().getString(com.dalredex.woc.google.R.string.payload_error_message);
					errMsg += "\n(eCode=E00003)";
					msg.obj = errMsg;
					handler.sendMessage(msg);

				}
			}
		});

		thread.start();
	}

	/**
	 * Sends the receipt check for a finished purchase on a worker thread. It takes the URL,
	 * account, zone, signature and receipt from Datamanager and the product id and tid from the
	 * Purchase. The decoded reply picks code 22, 48 or 26.
	 */
	public void verifyPurchaseURL2(Object obj) {
		final Object[] objs = (Object []) obj;
		Thread thread = new Thread(new Runnable() {
			public void run() {

				HttpClient client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 타임아웃 설정
				HttpConnectionParams.setSoTimeout(httpParams, 10000); // 타임아웃 설정

				// Timeouts for both connecting and reading are 10 seconds, so a silent server ends
				// in the catch block below and is reported as code 26.
				HttpPost post = new HttpPost(Datamanager.getInstance().getVerifyURL2());

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("account", Datamanager.getInstance().getAccount()));
				params.add(new BasicNameValuePair("zone", Datamanager.getInstance().getZone()));
				Purchase purchase = (Purchase) objs[0];
				params.add(new BasicNameValuePair("pid", purchase.getSku()));
				params.add(new BasicNameValuePair("tid", purchase.getDeveloperPayload()));
				params.add(new BasicNameValuePair("signature", Datamanager.getInstance().getDataSignature()));
				params.add(new BasicNameValuePair("receiptdata", Datamanager.getInstance().getPurchaseData()));
				params.add(new BasicNameValuePair("package", "woc"));

				if (Datamanager.getInstance().isDEBUG()) {
					Log.i("IAP_TEST", "IAP_TEST verifyPurchaseURL2() params: " +  params.toString() );
					Log.i("IAP_TEST", "IAP_TEST verifyPurchaseURL2() getVerifyURL2(): " +  Datamanager.getInstance().getVerifyURL2() );
				}

				try {
					post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				} catch (Exception e) {
					if (Datamanager.getInstance().isDEBUG()) {
						Log.i("IAP_TEST", "IAP_TEST verifyPurchaseURL2(): e.getMessage()=" + e.getMessage());
					}
					// If the form cannot be encoded, the thread ends without posting anything, so
					// the engine gets no result for this purchase.
					return;
				}

				try {
					String response = EntityUtils.toString(client.execute(post).getEntity());
					response = getBase64Decode(response);

					if (Datamanager.getInstance().isDEBUG()) {
						Log.i("IAP_TEST", "IAP_TEST verifyPurchaseURL2() result: " +  response);
					}


					// "0" means verified, and code 22 reports the purchase. "1" makes this
					// purchase the only entry in both lists and posts code 48 to consume it. Any
					// other reply posts code 26.
					if(response.equalsIgnoreCase("0")) {
						Message msg = new Message();
						Object[] objs = { purchase };
						msg.obj = objs;
						msg.what = 22;
						handler.sendMessage(msg);
					} else if (response.equalsIgnoreCase("1")) {
						Message msg = new Message();
						msg.what = 48;

						// 구매 리스트를 모두 클리어한다.
						Datamanager.getInstance().setPurchasesClear();

						// List에 있는 데이타를 삭제하려고 저장한다.
						Datamanager.getInstance().addPurchases(purchase);


						// consume 할 리스트를 모두 클리어한다.
						Datamanager.getInstance().setConsumeListClear();

						// List에 있는 데이타를 삭제하려고 저장한다.
						Datamanager.getInstance().addConsumeList(purchase.getOrderId());

						// Code 48 uses the lists just rebuilt, so exactly this purchase's order id
						// is consumed.
						handler.sendMessage(msg);

					} else {

						Object[] objs = { purchase };
						Message msg = new Message();
						msg.what = 26;
						msg.obj = objs;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					if (Datamanager.getInstance().isDEBUG()) {
						Log.e("IAP_TEST", "IAP_TEST verifyPurchaseURL()2: e.getMessage()=" + e.getMessage());
					}

					Object[] objs = { purchase };
					Message msg = new Message();
					msg.what = 26;
					msg.obj = objs;
					handler.sendMessage(msg);

				}
			}
		});
		thread.start();
	}

	/**
	 * Reports a purchase outcome to the third verify URL on a worker thread. obj is {payload,
	 * result code, response code, iab result}. Nothing is sent when the URL is unset or the
	 * payload is null or empty, and the reply is read and discarded.
	 */
	public void sendPurchaseResult(Object obj) {

		final Object[] objs = (Object []) obj;
		final String url = Datamanager.getInstance().getVerifyURL3();
		if(url == null) {
			return;
		}

		final String account = Datamanager.getInstance().getAccount();
		final String zone = Datamanager.getInstance().getZone();
		final String payload = (String)objs[0];
		// The three codes must be boxed Integers, because each is cast and turned into decimal
		// text for the form.
		final String resultCode = ((Integer)objs[1]).toString();
		final String responseCode = ((Integer)objs[2]).toString();
		final String iabResult = ((Integer)objs[3]).toString();

		if(payload == null || payload.length() == 0) {
			return;
		}

		Thread thread = new Thread(new Runnable() {
			public void run() {

				HttpClient client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 타임아웃 설정
				HttpConnectionParams.setSoTimeout(httpParams, 10000); // 타임아웃 설정

				HttpPost post = new HttpPost(url);

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("account", account));
				params.add(new BasicNameValuePair("zone", zone));
				params.add(new BasicNameValuePair("tid", payload));
				params.add(new BasicNameValuePair("result", resultCode));
				params.add(new BasicNameValuePair("response", responseCode));
				params.add(new BasicNameValuePair("lab", iabResult));

				try {
					post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				} catch (Exception e) {
					return;
				}

				try {
					EntityUtils.toString(client.execute(post).getEntity());
				} catch (ParseException e) {
				} catch (Exception e) {
				}
			}
		});

		thread.start();
	}  // end sendPurchaseResult()

	/**
	 * Sends the purchase array on to verifyPurchase, which queues code 23.
	 */
	private void callRequestPurchase(Object obj) {
		verifyPurchase(obj);
	}

	/**
	 * Saves account and zone for the billing flow, then asks for the inventory with code 47. The
	 * request goes out only while the app is running, the network is up and the game client is
	 * either absent or connected.
	 */
	public static void iapQueryInventory(String account, int zone) {
		Datamanager.getInstance().setAccount(account);
		Datamanager.getInstance().setZone("" + zone);

		if(Datamanager.getInstance().isRunApp() && Datamanager.getInstance().getNetworkState()) {
			if (Cocos2dxActivity.gameClient == null || Cocos2dxActivity.gameClient.hasServerConnection()) {
				Message msg = new Message();
				msg.what = 47;
				Cocos2dxActivity.handler.sendMessage(msg);
			}
		}
	}

	/**
	 * iapCode is only logged. Code 48 consumes whatever purchases and order ids Datamanager's
	 * lists hold at the time it runs.
	 */
	public static void requestConsumeAsync(String iapCode) {
		if (Datamanager.getInstance().isDEBUG()) {
			Log.i("IAP_TEST", "IAP_TEST ----------------------------------------------------------");
			Log.i("IAP_TEST", "IAP_TEST requestConsumeAsync(): iapCode="+iapCode);
		}

		Message msg = new Message();
		msg.what = 48;
		Cocos2dxActivity.handler.sendMessage(msg);

	}

	/**
	 * Returns the localized price of one product, or a single space when billing setup has not
	 * succeeded, the query returns a non-zero code or anything throws.
	 */
	public static String getSkuDetailIapCode(String iapCode) {
		String price = " ";

		if (Datamanager.getInstance().isStartSetupHelper()) {
			// The code is wrapped in a one-element JSON array and read back. Example: "gem_01"
			// becomes ["gem_01"] and then "gem_01" again. A code containing a quote breaks the
			// JSON and yields the space.
			String jsonStrCodes = "[\"" + iapCode + "\"]";

			try {

				JSONArray jsonSkus = new JSONArray(jsonStrCodes);
				Inventory inv = new Inventory();

				List<String> moreSkus = new ArrayList<String>();
				moreSkus.add(jsonSkus.getString(0));

				// querySkuDetails runs on the calling thread and fills inv. Only a return value of
				// 0 leads to a price lookup.
				int ret = mHelper.querySkuDetails("inapp", inv, moreSkus);
				if (ret == 0) {
					SkuDetails sku = inv.getSkuDetails(moreSkus.get(0));
					price = sku.getPrice();
				}
			} catch (Exception e) {
			}
		}

		return price;
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Returns the default locale's language code, for example "en".
	 */
	public static String getCurrentLanguage() {
		return java.util.Locale.getDefault().getLanguage();
	}

	/**
	 * Posts a dialog request with a tag. The tag comes back through HANDLER_SHOW_DIALOG_OK when
	 * the user presses OK.
	 */
	public static void showMessageBox(String title, String message, int tag) {
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_SHOW_DIALOG;
		msg.obj = new DialogMessage(title, message, tag);
		handler.sendMessage(msg);
	}

	public static void enableAccelerometer() {
		// Recording the flag first lets onStart enable the sensor again after the activity returns
		// to the foreground.
		accelerometerEnabled = true;
		accelerometer.enable();
	}

	public static void disableAccelerometer() {
		accelerometerEnabled = false;
		accelerometer.disable();
	}


	public static void preloadBackgroundMusic(String path) {
		if(backgroundMusicPlayer != null) {
			backgroundMusicPlayer.preloadBackgroundMusic(path);
		}
	}

	/**
	 * Play background music.
	 * 
	 * @param path
	 *            The path of the background music file
	 * @param isLoop
	 *            Whether the background music loop or not
	 */
	public static void playBackgroundMusic(String path, boolean isLoop) {
		if(backgroundMusicPlayer != null) {
			backgroundMusicPlayer.playBackgroundMusic(path, isLoop);
		}
	}

	/**
	 * Stop playing background music.
	 */
	public static void stopBackgroundMusic() {

		if(backgroundMusicPlayer != null) {
			backgroundMusicPlayer.stopBackgroundMusic();
		}
	}

	/**
	 * Pause playing background music.
	 */
	public static void pauseBackgroundMusic() {
		if(backgroundMusicPlayer != null) {
			backgroundMusicPlayer.pauseBackgroundMusic();
		}
	}

	/**
	 * Resume playing background music.
	 */
	public static void resumeBackgroundMusic() {
		if(backgroundMusicPlayer != null) {
			backgroundMusicPlayer.resumeBackgroundMusic();
		}
	}

	/**
	 * Rewind playing background music.
	 */
	public static void rewindBackgroundMusic() {
		if(backgroundMusicPlayer != null) {
			backgroundMusicPlayer.rewindBackgroundMusic();
		}
	}

	/**
	 * Check whether the background music is playing.
	 * 
	 * @return If is playing return true,or return false.
	 */
	public static boolean isBackgroundMusicPlaying() {
		return (backgroundMusicPlayer != null) ? backgroundMusicPlayer.isBackgroundMusicPlaying() : false;
	}


	/**
	 * Get the volume of the background music.
	 * 
	 * @return
	 */
	public static float getBackgroundMusicVolume() {
		// Returns 0.5 when no music player exists, so callers always get a usable volume.
		return (backgroundMusicPlayer != null) ? backgroundMusicPlayer.getBackgroundVolume() : 0.5f;
	}

	/**
	 * Set the volume of the background music.
	 * 
	 * @param volume
	 */
	public static void setBackgroundMusicVolume(float volume) {
		if(backgroundMusicPlayer != null) {
			backgroundMusicPlayer.setBackgroundVolume(volume);
		}
	}

	// ===========================================================
	// Methods for sound effects
	// ===========================================================

	/**
	 * Play sound effect.
	 * 
	 * @param path
	 *            The path of the effect file
	 * @param isLoop
	 *            Whether to loop the effect playing
	 */
	public static int playEffect(final String path, final boolean bLoadFile, final boolean isLoop) {
		// Returns 0 when no sound player exists. The engine receives that value as the effect's
		// id.
		return (soundPlayer != null) ? soundPlayer.playEffect(path, bLoadFile, isLoop) : 0;
	}

	/**
	 * Stop playing the sound effect.
	 * 
	 * @param soundId
	 *            The return value of function playEffect.
	 */
	public static void stopEffect(int soundId) {
		if(soundPlayer != null) {
			soundPlayer.stopEffect(soundId);
		}
	}

	/**
	 * Pause playing the sound effect.
	 * 
	 * @param soundId
	 *            The return value of function playEffect.
	 */
	public static void pauseEffect(int soundId) {
		if(soundPlayer != null) {
			soundPlayer.pauseEffect(soundId);
		}
	}

	/**
	 * Resume playing the sound effect.
	 * 
	 * @param soundId
	 *            The return value of function playEffect.
	 */
	public static void resumeEffect(int soundId) {
		if(soundPlayer != null) {
			soundPlayer.resumeEffect(soundId);
		}
	}

	/**
	 * Get the sound effect volume.
	 * 
	 * @return
	 */
	public static float getEffectsVolume() {
		return (soundPlayer != null) ? soundPlayer.getEffectsVolume() : 0.5f;
	}

	/**
	 * Set the sound effect volume.
	 * 
	 * @param volume
	 */
	public static void setEffectsVolume(float volume) {
		if(soundPlayer != null) {
			soundPlayer.setEffectsVolume(volume);
		}
	}

	/**
	 * Preload the sound effect into memory.
	 * 
	 * @param path
	 *            The path of effect file
	 */
	public static void preloadEffect(String path) {
		if(soundPlayer != null) {
			soundPlayer.preloadEffect(path);
		}
	}

	/**
	 * Unload the sound effect.
	 * 
	 * @param path
	 *            The path of the effect file
	 */
	public static void unloadEffect(String path) {
		if(soundPlayer != null) {
			soundPlayer.unloadEffect(path);
		}
	}

	/**
	 * Stop playing sound effects.
	 */
	public static void stopAllEffects() {
		if(soundPlayer != null) {
			soundPlayer.stopAllEffects();
		}
	}

	/**
	 * Pause playing sound effects.
	 */
	public static void pauseAllEffects() {
		if(soundPlayer != null) {
			soundPlayer.pauseAllEffects();
		}
	}

	/**
	 * Resume playing sound effects.
	 */
	public static void resumeAllEffects() {
		if(soundPlayer != null) {
			soundPlayer.resumeAllEffects();
		}
	}

	/**
	 * Releases both audio players, whichever exist.
	 */
	public static void end() {
		// Release all sound resources
		if (backgroundMusicPlayer != null) {
			backgroundMusicPlayer.end();
		}
		if (soundPlayer != null) {
			soundPlayer.end();
		}
	}

	public static String getCocos2dxPackageName() {
		// Returns the name stored by setPackageName.
		return packageName;
	}

	public static void terminateProcess() {
		// Kills this process right away. No lifecycle callbacks run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}


	@Override
    protected void onResume() {
		if (Datamanager.getInstance().isDEBUG()) {
			Log.e("ACTIVITY_LIFE", "ACTIVITY_LIFE  onResume() " + getClass() + "");
		}
		// Each resume requests sensor landscape, so the screen follows the device between the two
		// landscape directions.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// While Datamanager reports an incoming call, the resume skips activating Facebook app
		// events and leaves the background and running flags unchanged.
		if (Datamanager.getInstance().isIncomingCall()) {
			super.onResume();
		} else {
			AppEventsLogger.activateApp(this);
			Datamanager.getInstance().setBackground(false);
			Datamanager.getInstance().setRunApp(true);
			super.onResume();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Handles only the back key. A purchase in progress swallows it. A visible web view goes
		// back through its history, or asks to exit when it has none. Otherwise the key goes to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
            if(Datamanager.getInstance().isRuningIAP()) {
                // Returning without calling the superclass means the activity's default back
                // handling never starts.
                return false;
            }

			// isShown is true only when the layout and all its ancestors are visible.
			if(webview.canGoBack() == true && webviewLayout.isShown() == true) {
				webview.goBack();
				return false;
			}else {
				if(webviewLayout.isShown() == true) {
					showExitPopup();
					return false;
				}
			}
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onPause() {
		if (Datamanager.getInstance().isDEBUG()) {
			Log.e("ACTIVITY_LIFE", "ACTIVITY_LIFE  onPause() " + getClass() + "");
		}
		// Pairs with activateApp in onResume for Facebook app event tracking.
		AppEventsLogger.deactivateApp(this);

		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		if (Datamanager.getInstance().isDEBUG()) {
			Log.e("ACTIVITY_LIFE", "ACTIVITY_LIFE  onPostCreate() " + getClass() + "");
		}
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Stores the package name and resolves the APK path for the native side. If the package is
	 * missing, a RuntimeException is thrown instead of continuing with no asset path.
	 */
	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
		PackageManager packageManager = this.getApplication().getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		nativeSetPaths(applicationInfo.sourceDir);
	}

	/**
	 * Builds a modal dialog with a single OK button. Pressing OK posts HANDLER_SHOW_DIALOG_OK with
	 * the tag.
	 */
	private void showDialog(String title, String message, final int tag) {

		Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Message msg = new Message();
				msg.arg1 = tag;
				msg.what = DataConstants.HANDLER_SHOW_DIALOG_OK;
				handler.sendMessage(msg);
			}
		}).create();


		// Touches outside the dialog and the back key cannot close it, so OK is the only way to
		// dismiss it, and each dialog produces exactly one report.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
    protected void onStart() {
		if (Datamanager.getInstance().isDEBUG()) {
			Log.e("ACTIVITY_LIFE", "ACTIVITY_LIFE  onStart() " + getClass() + "");
		}
    	super.onStart();
		// The wake lock is held while the activity is started and released in onStop.
		Utils.setWakeLock(Datamanager.getInstance().getContext(), true);

    	if (accelerometerEnabled) {
    		accelerometer.enable();
    	}
    	// Restarts music and effects paused by onStop, and re-enables the sensor if the engine had
    	// asked for it.
    	resumeBackgroundMusic();
    	soundPlayer.resumeAllEffects();

        // Lets the network client threads run again after onStop set them to wait.
        if(entryClient != null && entryClient.thread != null) {
        	entryClient.thread.setThreadWait(false);
        }
        if(gameClient != null && gameClient.thread != null) {
        	gameClient.thread.setThreadWait(false);
        }
    }

    @Override
    protected void onRestart() {
		if (Datamanager.getInstance().isDEBUG()) {
			Log.e("ACTIVITY_LIFE", "ACTIVITY_LIFE  onRestart() " + getClass() + "");
		}
    	super.onRestart();
    }

    @Override
    protected void onStop() {
	if (Datamanager.getInstance().isDEBUG()) {
	    Log.e("ACTIVITY_LIFE", "ACTIVITY_LIFE  onStop() " + getClass() + "");
	}
	
    	super.onStop();
		// Hides the engine's text input layout so it is not left open when the activity returns.
		if(Datamanager.getInstance().getGLView() != null && Datamanager.getInstance().getGLView().mInputTextLayout != null) {
			Datamanager.getInstance().getGLView().mInputTextLayout.setVisibility(View.GONE);
		}

		Utils.setWakeLock(Datamanager.getInstance().getContext(), false);

    	if (accelerometerEnabled) {
    		accelerometer.disable();
    	}

        pauseBackgroundMusic();
        soundPlayer.pauseAllEffects();

        // Marks the app as in the background, which onResume clears unless a call is coming in.
        Datamanager.getInstance().setBackground(true);

        // Tells both network client threads to wait while the activity is stopped, and onStart
        // releases them again.
        if(entryClient != null && entryClient.thread != null) {
            entryClient.thread.setThreadWait(true);
        }
        if(gameClient != null && gameClient.thread != null) {
              gameClient.thread.setThreadWait(true);
        }
    }
    
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (Datamanager.getInstance().isDEBUG()) {
            Log.e("ACTIVITY_LIFE", "ACTIVITY_LIFE onRestoreInstanceState() " + getClass() + "=============================");
        }
    	super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	if (Datamanager.getInstance().isDEBUG()) {
            Log.e("ACTIVITY_LIFE", "ACTIVITY_LIFE onSaveInstanceState() " + getClass() + "=============================");
        }
    	super.onSaveInstanceState(outState);
    	// Saves the home-key flag that the next onCreate combines with the "Destoy" marker.
    	outState.putBoolean("Homekey", m_bHomeKey);
    }

	@Override
    protected void onUserLeaveHint() {
		if (Datamanager.getInstance().isDEBUG()) {
            Log.e("ACTIVITY_LIFE", "ACTIVITY_LIFE onUserLeaveHint() " + getClass() + "=============================");
        }
    	// The system calls this when the user leaves on purpose, for example with the home key. It
    	// is not called for an incoming call.
    	m_bHomeKey = true;
	}
    
    @Override
    public void onBackPressed() {
	}
    @Override
    protected void onDestroy() {
    	if (Datamanager.getInstance().isDEBUG()) {
    		Log.e("ACTIVITY_LIFE", "ACTIVITY_LIFE  onDestroy() " + getClass() + "");
    	}

		// Writing 1 to the "Destoy" marker lets a recreated activity detect, together with the
		// saved home-key flag, that this run ended after a home-key exit.
		byte tmpByte[] = {Byte.valueOf("1")};
		Utils.saveDataPrefer(Datamanager.getInstance().getContext(), "Destoy", tmpByte, 1);

		// Destroy the tracker when it is no longer needed.
		if(m_fb_accessTokenTracker != null) {
			m_fb_accessTokenTracker.stopTracking();
		}
		if(m_fb_profileTracker != null) {
			m_fb_profileTracker.stopTracking();
		}


		// exitApp finishes the activity and, on the usual path, kills the process. Whether
		// super.onDestroy is reached depends on that.
		exitApp();

        super.onDestroy();
    }
    

    
    /**
     * Server type 0 connects entryClient and any other value connects gameClient. The client's
     * result is returned.
     */
    public static boolean connectProudNet(String serverIP, int port, int serverType) {
    	boolean ret = false;
    	if (serverType == 0) {
    		ret = Cocos2dxActivity.entryClient.connect(serverIP, port);
    	}else {
    		ret = Cocos2dxActivity.gameClient.connect(serverIP, port);
    	}

    	return ret;
    }

    public static void disconnectProudNet(int serverType) {
    	if (serverType == 0) {
    		Cocos2dxActivity.entryClient.disconnect();
    	}else {
    		Cocos2dxActivity.gameClient.disconnect();
    	}

    }

    /**
     * Sends a command name with its payload over the chosen client and returns that client's
     * result. Type 0 selects entryClient and any other type selects gameClient.
     */
    public static boolean sendProudNet(String extCmd, byte[] params, int size, int nServerType) {
    	boolean ret = true;
    	if (nServerType == 0) {
    		ret = Cocos2dxActivity.entryClient.send(extCmd, params, size);
    	}else {
    		ret = Cocos2dxActivity.gameClient.send(extCmd, params, size);
    	}

    	return ret;
    }

    /**
     * Reports whether the chosen client is connected, with type 0 meaning entryClient and any
     * other type gameClient.
     */
    public static boolean hasServerConnection(int nServerType) {
    	boolean ret = false;
    	if (nServerType == 0) {
    		ret = Cocos2dxActivity.entryClient.hasServerConnection();
    	} else {
    		ret = Cocos2dxActivity.gameClient.hasServerConnection();
    	}

    	return ret;
    }

    public static int lengthWithJava(String str) {
        // Counts UTF-16 code units, so a character outside the Basic Multilingual Plane, such as
        // an emoji, counts as 2.
        return str.length();
    }


    public static String getFotmaterString(String formatString, String[] params, int paramsCount) {
        return Utils.getFotmaterString(formatString, params, paramsCount);
    }

	public static String getMacAddress() {
		return Utils.getMacAddress(context);
	}

	/**
	 * Returns the type stored by the network receiver. Before monitoring starts, it is whatever
	 * Datamanager was initialised with.
	 */
	public static int getNetworkType() { return Datamanager.getInstance().getNetworkType(); }

	public static int getNetworkState() {
		boolean state = Datamanager.getInstance().getNetworkState();
		// The boolean state is turned into 1 or 0 for callers that expect an int.
		return (state == true) ? 1 : 0;
	}

	public static void startNetWorkChangeMonitoring() {
		// Posting the request makes registration run on the main thread, whichever thread calls
		// this.
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_NETWORK_MONITORING;
		Cocos2dxActivity.handler.sendMessage(msg);
	}



	/**
	 * Saving is queued on the handler. ByteBuffer.wrap shares the caller's array, so changes to it
	 * made before the message runs end up in the saved data.
	 */
	public static void saveDataPrefer(String fileName, final byte[] buffer, int size) {

		if(Datamanager.getInstance().isDEBUG()) {
			Log.e("saveDataPrefer saveDataForPrefer", "fileName == "+fileName+"/// size == "+size);
		}
		Message msg = new Message();
		Object[] obj = {fileName, ByteBuffer.wrap(buffer), size};
		msg.obj = obj;
		msg.what = DataConstants.HANDLER_SAVE_DATA_PREFER;
		handler.sendMessage(msg);
	}

	/**
	 * Reads the stored bytes synchronously and returns null when nothing is stored. Debug builds
	 * log the length.
	 */
	public static byte[] readDataPrefer(String fileName) {
		if(Datamanager.getInstance().isDEBUG()) {
			Log.e("readDataForPrefer readDataForPrefer", "fileName == "+fileName+"/// Start == ");
		}
		byte[] buf = null;
		buf = Utils.readDataPrefer(context, fileName);
		if(buf == null) {
			buf = null;
		}else {
			int bufLength = buf.length;
			if(Datamanager.getInstance().isDEBUG()) {
				Log.e("readDataForPrefer readDataForPrefer", "fileName == "+fileName+"/// size == "+bufLength);
			}
		}
		return buf;
	}

	public static int readDataPreferSize(String fileName) {
		byte[] buf = null;
		buf = Utils.readDataPrefer(context, fileName);
		// A missing file reports size 0, which is the same as an empty one.
		return (buf == null) ? 0 : buf.length;

	}

	public static int deleteDataPrefer(String fileName) {
		Utils.deleteDataPrefer(Cocos2dxActivity.context, fileName);
		// Deletes synchronously and always returns 0.
		return 0;
	}

	public static String getAppVersionName() {
		return Utils.getAppVersionName(context);
	}

	public static String getAppVersionServerCode() {
		return Utils.getAppVersionServerCode(context);
	}

	public static String getSystemVersion() {
		return Utils.getSystemVersion();
	}


	public static String getDeviceModel() {
		return Utils.getDeviceModel();
	}


	public static void showToastMessage(String message) {
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_SHOW_TOAST;
		// The text is copied into a new String and shown as a toast on the main thread.
		msg.obj = new String(message);
		handler.sendMessage(msg);
	}

	
	public static int getStringWidth(String string, String fontName, int fontSize, int alignment) {
		return Utils.getStringWidth(string, fontName, fontSize, alignment);
	}
	
	public static void setLoadingProgress(int flag) {

		Message msg = new Message();
		// Any flag above 0 shows the overlay. 0 and negative values hide it.
		if (flag > 0) {
			msg.what = DataConstants.HANDLER_SHOW_PROGRESS;
		}else {
			msg.what = DataConstants.HANDLER_DISMISS_PROGRESS;
		}
		
		handler.sendMessage(msg);
	}

	public static void setLoadingProgressImage(int flag) {

		Message msg = new Message();
		if (flag > 0) {
			msg.what = DataConstants.HANDLER_SHOW_PROGRESS_IMAGE;
		}else {
			msg.what = DataConstants.HANDLER_DISMISS_PROGRESS_IMAGE;
		}

		handler.sendMessage(msg);
	}




	public static void showExitPopup() {
		if (Datamanager.getInstance().isDEBUG()) {
			Log.e("showExitPopup", "showExitPopup");
		}
		 Message msg = new Message();
		 msg.what = DataConstants.HANDLER_SHOW_EXIT;
		 // Requests the exit dialog. Because HANDLER_SHOW_EXIT toggles it, calling this while the
		 // dialog is open closes it.
		 handler.sendMessage(msg);
	}
	
	
	public static int getDefaultLanguage() {
		return Utils.getDefaultLanguage();
	}
	
	public static long dateToLongLong(String _date) {
		// Turns the parsed date from milliseconds into seconds. Example: 1500000000000 ms becomes
		// 1500000000.
		return Utils.dateStringToLong(_date)/1000;
	}
	
	public static String longlongToDate(String _formater, long _datetime) {
		return Utils.longToDateString(_datetime, _formater);
	}

	public static long getSystemTime() {
		// Seconds, truncated. getCurrentTimeMills below returns the same clock in milliseconds.
		return Utils.getSystemTime()/1000;
	}
	
	public static long getCurrentTimeMills() {
		return  Utils.getSystemTime();
	}


	public static long getNowTime() {
		long tmpTime = Utils.getSystemTime();
		// 0 stays 0, and any other value is divided into whole seconds.
		if(tmpTime != 0) {
			tmpTime /= 1000;
		}

		return tmpTime;
	}

	public static long getDefTimeWithSeoul() {
		return Utils.getDefTimeWithSeoul();
	}

	public static long getAdjustTime(String strDate) {
		return Utils.getAdjustTime(strDate);
	}

	/**
	 * Creates the first web view inside framelayout, hidden and transparent. framelayout must
	 * already be set. It installs the page client, a JavaScript alert handler and the cache
	 * settings that the show and hide handler cases rely on.
	 */
	public void initWebView(Context context)
	{
		webviewLayout = (RelativeLayout)LayoutInflater.from(context).inflate(com.dalredex.woc.google.R.layout.web_view, null);
		webviewLayout.setBackgroundColor(Color.TRANSPARENT);
		webviewLayout.setVisibility(View.GONE);

		framelayout.addView(webviewLayout);

		webview = (WebView)webviewLayout.findViewById(com.dalredex.woc.google.R.id.webview);

		webViewClien = new WebViewClientClass();
		webview.setWebViewClient(webViewClien);

		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");

		WebSettings ws = webview.getSettings();
		// JavaScript is on so the loaded event and support pages can run scripts.
		ws.setJavaScriptEnabled(true);

		// Page alerts become a native dialog titled with the app name. Returning true marks the
		// alert as handled, and result.confirm on OK lets the page's script continue.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(Datamanager.getInstance().getContext())
						.setTitle(getResources().getString(com.dalredex.woc.google.R.string.app_name))
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}
		});

		// The page is laid out at its own viewport width and zoomed out to fit the view.
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);

		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setScrollbarFadingEnabled(true);
		webview.getSettings().setDefaultFixedFontSize(10);
		webview.getSettings().setAppCacheEnabled(true);
		// Cached copies are used whenever they exist, even stale ones, and the network is used
		// only otherwise. The hide case clears this cache each time.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	/**
	 * Same setup as initWebView for the second web view. It also requires framelayout to be set.
	 */
	public void initWebView2(Context context)
	{
		webviewLayout2 = (RelativeLayout)LayoutInflater.from(context).inflate(com.dalredex.woc.google.R.layout.web_view2, null);
		webviewLayout2.setBackgroundColor(Color.TRANSPARENT);
		webviewLayout2.setVisibility(View.GONE);

		framelayout.addView(webviewLayout2);

		webview2 = (WebView)webviewLayout2.findViewById(com.dalredex.woc.google.R.id.webview2);

		webViewClien2 = new WebViewClientClass();
		webview2.setWebViewClient(webViewClien2);

		webview2.setBackgroundColor(Color.TRANSPARENT);
		webview2.getSettings().setDefaultTextEncodingName("UTF-8");

		webview2.getSettings().setJavaScriptEnabled(true);

		webview2.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(Datamanager.getInstance().getContext())
						.setTitle(getResources().getString(com.dalredex.woc.google.R.string.app_name))
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}
		});

		webview2.getSettings().setLoadWithOverviewMode(true);
		webview2.getSettings().setUseWideViewPort(true);

		webview2.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview2.setScrollbarFadingEnabled(true);
		webview2.getSettings().setDefaultFixedFontSize(10);
		webview2.getSettings().setAppCacheEnabled(true);
		webview2.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	// WebView Loading 및 Popup webview 추가.
	public static void showWebView(int posX, int posY, int nWidth, int nHeight, String url, boolean isHtmlFile) {

		String s = isHtmlFile ? "file:///android_asset/"+url : url;

		Message msg = new Message();
		msg.arg1 = isHtmlFile ? 1 : 0;
		msg.what = DataConstants.HANDLER_SHOW_WEB_VIEW;

		Object[] tmpObj = {posX, posY, nWidth, nHeight, s};
		msg.obj = tmpObj;

		Cocos2dxActivity.handler.sendMessage(msg);

	}

	public static void showWebView2(int posX, int posY, int nWidth, int nHeight, String url, boolean isHtmlFile) {

		// Same prefixing as showWebView, but posts the request for the second web view.
		String s = isHtmlFile ? "file:///android_asset/"+url : url;

		Message msg = new Message();
		msg.arg1 = isHtmlFile ? 1 : 0;
		msg.what = DataConstants.HANDLER_SHOW_WEB_VIEW2;

		Object[] tmpObj = {posX, posY, nWidth, nHeight, s};
		msg.obj = tmpObj;

		Cocos2dxActivity.handler.sendMessage(msg);

	}


	public static void hideWebView() {
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_HIDE_WEB_VIEW;
		handler.sendMessage(msg);
	}

	public static void hideWebView2() {
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_HIDE_WEB_VIEW2;
		handler.sendMessage(msg);
	}

	public static void callGc() {
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_CALL_GC;
		handler.sendMessage(msg);


	}

	/**
	 * Queues the first web view with customer-service query parameters. The handler appends LID,
	 * LANG and MODEL to URL.
	 */
	public static void showCSForWebView(int x, int y, int width, int height, String URL, String LID, int LANG, String MODEL) {
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_SHOW_CS_FOR_WEB_VIEW;
		Object[] tmpObj = {x, y, width, height, URL, LID, LANG, MODEL};
		msg.obj = tmpObj;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	/**
	 * Like showCSForWebView, but the handler also appends ZoneID and CountryName.
	 */
	public static void showForumForWebView(int x, int y, int width, int height, String URL, String LID, int LANG, String MODEL, int ZoneID, String CountryName) {
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_SHOW_FORUM_FOR_WEB_VIEW;
		Object[] tmpObj = {x, y, width, height, URL, LID, LANG, MODEL, ZoneID, CountryName};
		msg.obj = tmpObj;
		Cocos2dxActivity.handler.sendMessage(msg);
	}



	/**
	 * Queues one purchase log. The argument order fixes the array indexes that sendIAPLogURL
	 * casts.
	 */
	public static void sendIAPLog(String strURL, int iData1, int iData2, int CostJewel, int ItemID, long CJewel, int CScore, int CityCount, long CountryID, int ZoneID, String msgID, int marketType) {
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_SEND_IAP_LOG;
		Object[] tmpObj = {strURL, iData1, iData2, CostJewel, ItemID, CJewel, CScore, CityCount, CountryID, ZoneID, msgID, marketType};
		msg.obj = tmpObj;

		Cocos2dxActivity.handler.sendMessage(msg);
	}

	/**
	 * Posts the purchase log form on a worker thread. Index 0 is the URL, and boxing in sendIAPLog
	 * makes indexes 5 and 8 Long and the other numbers Integer, so the casts rely on that order.
	 * Failures are dropped silently.
	 */
	public static void sendIAPLogURL(final Object[] postData) {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 타임아웃 설정
				HttpConnectionParams.setSoTimeout(httpParams, 10000); // 타임아웃 설정

				HttpPost post = new HttpPost((String)postData[0]);

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

				params.add(new BasicNameValuePair("iData1", ""+(Integer)postData[1]));
				params.add(new BasicNameValuePair("iData2", ""+(Integer)postData[2]));
				params.add(new BasicNameValuePair("CostJewel", ""+(Integer)postData[3]));
				params.add(new BasicNameValuePair("ItemID", ""+(Integer)postData[4]));
				params.add(new BasicNameValuePair("CJewel", ""+(Long)postData[5]));
				params.add(new BasicNameValuePair("CScore", ""+(Integer)postData[6]));
				params.add(new BasicNameValuePair("CityCount", ""+(Integer)postData[7]));
				params.add(new BasicNameValuePair("CountryID", ""+(Long)postData[8]));
				params.add(new BasicNameValuePair("ZoneID", ""+(Integer)postData[9]));
				params.add(new BasicNameValuePair("MsgID", ""+(String)postData[10]));
				params.add(new BasicNameValuePair("MarketType", ""+(Integer)postData[11]));
				// Every log from this code sends Platform "1".
				params.add(new BasicNameValuePair("Platform", "1"));

				try {
					UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
					post.setEntity(ent);
				} catch (UnsupportedEncodingException e) {
				}

				try {
					HttpResponse response = client.execute(post);
					if(response != null) {
						HttpEntity resEntity = response.getEntity();
					}

				}  catch (ParseException e) {
				} catch (IOException e) {
				}
				// Shutting down the connection manager closes this client's connections, since
				// each call makes a new client.
				client.getConnectionManager().shutdown();
			}
		});

		thread.start();
	} // end sendIAPLogURL()

	public static void selectorSendNewLog(String postData, String strURL) {
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_SEND_NEW_LOG;
		// The array is {postData, URL}, the reverse of the argument order, and sendNewLogURL reads
		// it that way.
		Object[] tmpObj = {postData, strURL};
		msg.obj = tmpObj;

		Cocos2dxActivity.handler.sendMessage(msg);
	}

	public static void sendNewLogURL(final Object[] objs) {
		try {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpParams httpParams = client.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 타임아웃 설정
					HttpConnectionParams.setSoTimeout(httpParams, 10000); // 타임아웃 설정

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					HttpPost post = new HttpPost((String) objs[1]);

					// The post data is split into pairs on "&" and "=". Example: "a=1&b&c=2=3"
					// gives a=1, b=-1 and c=-1, because any piece that does not split into exactly
					// two parts gets the value "-1".
					String[] postDatas = ((String)objs[0]).split("&");
					for (int i = 0; i < postDatas.length ; i++) {
						String[] postData = postDatas[i].split("=");

						String key = postData[0];
						String value = (postData.length == 2) ? postData[1] : "-1";

						params.add(new BasicNameValuePair(key, value));
					}

					try {
						UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
						post.setEntity(ent);
					} catch (UnsupportedEncodingException e) {
					}

					try {
						HttpResponse response = client.execute(post);
						if (response != null) {
							HttpEntity resEntity = response.getEntity();
						}
					} catch (Exception e) {
					}
					client.getConnectionManager().shutdown();
				}
			});

			thread.start();
		} catch (Exception e1){

		}
	} // end sendNewLogURL()


	public static void sendDebugCall(String strURL, String did) {
		// Debug pings go out only when the log level is above 0.
		if(Datamanager.getInstance().getLogLevel() > 0) {
			Message msg = new Message();

			if(did == null) {
				try {
					String aID = getAndroidID();
					if (aID != null) {
						// The device id is the Android id, cut to its first 12 characters when it
						// has 13 or more. Example: 16 characters become 12, and a 12-character id
						// is kept whole. Without an id it is "".
						if (aID.length() >= 13) {
							did = aID.substring(0, 12);
						} else {
							did = aID;
						}
					} else {
						did = "";
					}
				} catch (Exception e) {

					did = "";
				}
			}

			msg.what = DataConstants.HANDLER_SEND_DEBUG_CALL_URL;

			Object[] objs = {strURL, did};
			msg.obj = objs;
			Cocos2dxActivity.handler.sendMessage(msg);


		}
	}

	public void sendDebugCallURL(final Object obj) {

		Thread thread = new Thread(new Runnable() {
			public void run() {

				Object[] objs = (Object[])obj;
				String strURL = (String)objs[0];
				String strDid = (String)objs[1];

				// The id is appended as the d parameter without encoding. Example:
				// "log/GoogleLogin.php" with id "abc" requests "log/GoogleLogin.php?d=abc". The
				// reply is read and discarded.
				strURL += "?d="+strDid;

				HttpClient client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 타임아웃 설정
				HttpConnectionParams.setSoTimeout(httpParams, 10000); // 타임아웃 설정

				try {
					HttpGet httpGet = new HttpGet(strURL);
					String response = EntityUtils.toString(client.execute(httpGet).getEntity());

				} catch (Exception e) {
				}
				client.getConnectionManager().shutdown();
			}
		});

		thread.start();
	}

	public static void showTextViewStatus(String defaultString) {
		Message msg = new Message();
		msg.obj = defaultString;
		msg.what = DataConstants.HANDLER_SHOW_TEXT_VIEW_STATUS;
		handler.sendMessage(msg);
	}

	public static void hideTextViewStatus() {
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_HIDE_TEXT_VIEW_STATUS;
		handler.sendMessage(msg);
	}


	/**
	 * True only after a restore that followed a home-key exit ending in onDestroy, as worked out
	 * in onCreate.
	 */
	public static boolean isHomeKeyDied() {
		return m_bHomeKeyDied;
	}

	public static void openURLWithFaceBook(String url) {
		Message msg = new Message();
		msg.obj = url;
		msg.what = DataConstants.HANDLER_OPEN_URL_WITH_FACEBOOK;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	public static void openURL(String url) {
		Message msg = new Message();
		msg.obj = url;
		msg.what = DataConstants.HANDLER_OPEN_URL_BROWSER;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	public static void openURLWithOutAppKill(String url) {
		Message msg = new Message();
		msg.obj = url;
		msg.what = DataConstants.HANDLER_OPEN_URL_WITHOUT_APPKILL_BROWSER;
		Cocos2dxActivity.handler.sendMessage(msg);
	}


	public static String getAppFileDir() {
		return Utils.getAppFileDir();
	}


	public static void downloadWebFile(String url, String path, String fileName) {

		// Downloads through Utils, which reports progress to Datamanager's handler as the
		// HANDLER_ON_DOWNLOAD cases.
		Utils.downloadFileFromHttp(Datamanager.getInstance().getHandler(), url, path, fileName);
	}


	/**
	 * Queues a chat request as {url, postData}. Its reply comes back as a data, error or finish
	 * message.
	 */
	public static void sendChatURL(String url, String postData)
		{
			Message msg = new Message();
			msg.what = DataConstants.HANDLER_SEND_CHAT_URL;

			Object[] tmpObj = {url, postData};
			msg.obj = tmpObj;
			Cocos2dxActivity.handler.sendMessage(msg);
		}

		public static void sendChatURL_Call(Object[] urlAndPostData)
		{
			final String url = (String)urlAndPostData[0];
			final String postData = (String)urlAndPostData[1];

			Thread td = new Thread(new Runnable() {
				public void run() {
					boolean bError = false;
					try {
						// The reply is fetched, Base64-decoded and parsed as chat XML. Success
						// posts the parsed text and then FINISH. Any exception on the way,
						// including in the first post, posts ERROR with "".
						String retStr = Utils.xmlParsingChat(Utils.getBase64Decode(Utils.getJson(url, postData)));
						Message msg = new Message();
						msg.what = DataConstants.HANDLER_SEND_CHAT_URL_DATA;
						msg.obj = retStr;
						Cocos2dxActivity.handler.sendMessage(msg);

					} catch (Exception e) {
						bError = true;
					}


					if(bError == true) {
						Message msg = new Message();
						msg.what = DataConstants.HANDLER_SEND_CHAT_URL_ERROR;
						String tmpString = "";
						msg.obj = tmpString;
						Cocos2dxActivity.handler.sendMessage(msg);
					}else {
						Message msg = new Message();
						msg.what = DataConstants.HANDLER_SEND_CHAT_URL_FINISH;
						Cocos2dxActivity.handler.sendMessage(msg);
					}
				}
			});

			td.start();

		}

	public static void sendWorldChatURL(String url, String postData)
	{
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_SEND_WORLD_CHAT_URL;

		Object[] tmpObj = {url, postData};
		msg.obj = tmpObj;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	public static void sendWorldChatURL_Call(Object[] urlAndPostData)
	{
		final String url = (String)urlAndPostData[0];
		final String postData = (String)urlAndPostData[1];

		Thread td = new Thread(new Runnable() {
			public void run() {
				boolean bError = false;
				try {
					// Same as the chat call, but the decoded reply is passed on without XML
					// parsing.
					String retStr = Utils.getBase64Decode(Utils.getJson(url, postData));
					Message msg = new Message();
					msg.what = DataConstants.HANDLER_SEND_WORLD_CHAT_URL_DATA;
					msg.obj = retStr;
					Cocos2dxActivity.handler.sendMessage(msg);

				} catch (Exception e) {
					bError = true;
				}


				if(bError == true) {
					Message msg = new Message();
					msg.what = DataConstants.HANDLER_SEND_WORLD_CHAT_URL_ERROR;
					String tmpString = "";
					msg.obj = tmpString;
					Cocos2dxActivity.handler.sendMessage(msg);
				}else {
					Message msg = new Message();
					msg.what = DataConstants.HANDLER_SEND_WORLD_CHAT_URL_FINISH;
					Cocos2dxActivity.handler.sendMessage(msg);
				}
			}
		});

		td.start();

	}

	public static String getBase64Encode(String data) {
		// Encodes without line breaks, so the result can go into a URL or form field as one line.
		return Utils.getBase64EncodeNoWrap(data);
	}


	public static String getBase64Decode(String data) {
		// Every ASCII % in the decoded text becomes the full-width ％. Example: "50%" decodes to
		// "50％".
		return Utils.getBase64Decode(data).replaceAll("%","％");
	}

	

	public static void gcmRegister() {
        GCMIntentService.gcmRegister();
	}


	/**
	 * Queues a push request. The ten arguments become the array that sendPushURL_Call casts by
	 * index, with to_country_id boxed as Long and the other numbers as Integer.
	 */
	public static void sendPushURL(String url, int push_type,
			String bid, int zone, String from_country_name, String from_city_name,
			long to_country_id, String to_country_name, String to_city_name, int sandbox) {
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_SEND_PUSH_URL;

		Object[] tmpObj = {url, push_type, bid, zone, from_country_name, from_city_name, to_country_id, to_country_name, to_city_name, sandbox};
		msg.obj = tmpObj;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	/**
	 * Posts the push form on a worker thread. A protocol or I/O failure ends the thread before the
	 * connection manager is shut down. The reply is not read.
	 */
	public static void sendPushURL_Call(final Object[] urlAndPostData)
	{
		Thread thread = new Thread(new Runnable() {
			public void run() {

				String url = (String)urlAndPostData[0];
				Integer push_type = (Integer)urlAndPostData[1];
				String bid = (String)urlAndPostData[2];
				Integer zone = (Integer)urlAndPostData[3];
				String from_country_name = (String)urlAndPostData[4];
				String from_city_name = (String)urlAndPostData[5];
				Long to_country_id = (Long)urlAndPostData[6];
				String to_country_name = (String)urlAndPostData[7];
				String to_city_name = (String)urlAndPostData[8];
				Integer sandbox = (Integer)urlAndPostData[9];

				HttpClient client = new DefaultHttpClient();

				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 타임아웃 설정
				HttpConnectionParams.setSoTimeout(httpParams, 10000); // 타임아웃 설정
				HttpPost post = new HttpPost(url);

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("push_type", ""+push_type.toString()));
				// Appending a null string through StringBuilder gives the text "null", so missing
				// names arrive as "null" instead of failing.
				params.add(new BasicNameValuePair("bid", new StringBuilder().append(bid).toString()));
				params.add(new BasicNameValuePair("zone", ""+zone.toString()));
				params.add(new BasicNameValuePair("from_country_name", new StringBuilder().append(from_country_name).toString()));
				params.add(new BasicNameValuePair("from_city_name", new StringBuilder().append(from_city_name).toString()));
				params.add(new BasicNameValuePair("to_country_id", ""+to_country_id.toString()));
				params.add(new BasicNameValuePair("to_country_name", new StringBuilder().append(to_country_name).toString()));
				params.add(new BasicNameValuePair("to_city_name", new StringBuilder().append(to_city_name).toString()));
				params.add(new BasicNameValuePair("sandbox", ""+sandbox.toString()));

				UrlEncodedFormEntity ent = null;
				try {
					ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
				} catch (UnsupportedEncodingException e) {
				}

				// If UTF-8 encoding failed, ent stays null and the post goes out with no body.
				post.setEntity(ent);

				HttpResponse responsePOST = null;
				try
				{
					responsePOST = client.execute(post);
				} catch (ClientProtocolException e) {
					return;
				} catch (IOException e) {
					return;
				}

				HttpEntity resEntity = responsePOST.getEntity();
				client.getConnectionManager().shutdown();
			}
		});
		thread.start();
	}

	/**
	 * Queues a push naming a Facebook friend. The array order {url, type, bid, zone, country, fb
	 * id, name, sandbox} is the one sendPushUrlFB_Call reads.
	 */
	public static void sendPushUrlFB(final String url, int push_type, String bid,
																int zone,
									 long to_country_id, long to_fb_id, String from_fb_name,
									 int sandbox){
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_SEND_PUSH_URL_FB;

		Object[] tmpObj = {url, push_type, bid, zone, to_country_id, to_fb_id, from_fb_name, sandbox};
		msg.obj = tmpObj;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	public static void sendPushUrlFB_Call(final Object[] urlAndPostData)
	{
		Thread thread = new Thread(new Runnable() {
			public void run() {

				String url = (String)urlAndPostData[0];
				Integer push_type = (Integer)urlAndPostData[1];
				String bid = (String)urlAndPostData[2];
				Integer zone = (Integer)urlAndPostData[3];
				Long to_country_id = (Long)urlAndPostData[4];
				Long to_fb_id = (Long)urlAndPostData[5];
				String from_fb_name = (String)urlAndPostData[6];
				Integer sandbox = (Integer)urlAndPostData[7];

				HttpClient client = new DefaultHttpClient();

				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000); // 타임아웃 설정
				HttpConnectionParams.setSoTimeout(httpParams, 10000); // 타임아웃 설정
				HttpPost post = new HttpPost(url);

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("push_type", ""+push_type.toString()));
				params.add(new BasicNameValuePair("bid", new StringBuilder().append(bid).toString()));
				params.add(new BasicNameValuePair("zone", ""+zone.toString()));
				params.add(new BasicNameValuePair("to_country_id", new StringBuilder().append(to_country_id).toString()));
				params.add(new BasicNameValuePair("to_fb_id", new StringBuilder().append(to_fb_id).toString()));
				// from_fb_name is dereferenced, so it must not be null. The other strings go
				// through StringBuilder and would become "null".
				params.add(new BasicNameValuePair("from_fb_name", ""+from_fb_name.toString()));
				params.add(new BasicNameValuePair("sandbox", ""+sandbox.toString()));

				UrlEncodedFormEntity ent = null;
				try {
					ent = new UrlEncodedFormEntity(params,HTTP.UTF_8);
				} catch (UnsupportedEncodingException e) {
				}

				post.setEntity(ent);

				HttpResponse responsePOST = null;
				try
				{
					responsePOST = client.execute(post);
				} catch (ClientProtocolException e) {
					return;
				} catch (IOException e) {
					return;
				}

				HttpEntity resEntity = responsePOST.getEntity();
				client.getConnectionManager().shutdown();
			}
		});
		thread.start();
	}


	public static void setPublicKey(String key) {
		// Stores the key in the static field. The billing helper is built in onCreate from
		// Datamanager's key.
		Cocos2dxActivity.base64EncodedPublicKey = key;
	}

	public static String getExpanstionDir() {
		return Utils.getExpanstionDir();
	}


	public static String getShotString(String pszString, int pSize)
	{
		// Cuts to the first pSize characters. Example: "abcdef" with 3 gives "abc", and a string
		// no longer than pSize is returned unchanged. pszString must not be null.
		String rtn = pszString;
		if(pszString.length() > pSize)
		{
			rtn = pszString.substring(0, pSize);
		}
		return rtn;
	}

	/**
	 * Percent-encodes the UTF-8 bytes. Bytes 33 to 126 stay literal except " % < > [ \ ] ^ ` { |
	 * }, and every other byte becomes %XX. Example: "a b/é" becomes "a%20b/%C3%A9".
	 */
	public static String stringByAddingPercentEscapesUsingEncoding2(String input) {
		try {
			byte[] inputBytes = input.getBytes("utf-8");
			StringBuilder stringBuilder = new StringBuilder(inputBytes.length);

			for (int i=0; i< inputBytes.length; i++) {
				int c = inputBytes[i];
				// Java bytes are signed, so adding 256 maps them to 0 to 255. Example: -61 becomes
				// 195, which is written as "%C3".
				if(c < 0) {
					c = 256 + c;
				}

				if(c > 32 && c < 127) {
					if ((c == 34) || (c == 37) || (c == 60) || (c == 62) || (c == 32) || (c == 91) || (c == 92) || (c == 93) || (c == 94) || (c == 96) || (c == 123) || (c == 124) || (c == 125)) {

						stringBuilder.append(String.format("%%%02X", c));
					} else {
						stringBuilder.append((char) c);
					}
				}else {
					stringBuilder.append(String.format("%%%02X", c));
				}
			}

			return stringBuilder.toString();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return input;
	}

	public static String stringByAddingPercentEscapesUsingEncoding(String pszString) {
		return stringByAddingPercentEscapesUsingEncoding2(pszString);
	}

	public static String decodeString(String pszString) {
		String decoded = pszString;
		try {
			// URLDecoder turns + into a space and %XX into bytes read as UTF-8. Example: "a+b%41"
			// becomes "a bA".
			decoded = URLDecoder.decode(pszString, "utf-8");
		}
		catch (UnsupportedEncodingException e) {
		}

		return decoded;
	}

	public static void setVerifyURL2(String pszString) {
		Datamanager.getInstance().setVerifyURL2(pszString);
	}

	public static void setVerifyURL3(String pszString) {
		Datamanager.getInstance().setVerifyURL3(pszString);
	}

	public static void addConsumeList(String pszString, int eCode) {
		// Adds the order id to the consume list and then requests the inventory with eCode as
		// arg1, so the item can be matched and later consumed by code 48.
		Datamanager.getInstance().addConsumeList(pszString);
		Message msg = new Message();
		msg.arg1 = eCode;
		msg.what = 47;
		Cocos2dxActivity.handler.sendMessage(msg);
	}


	/**
	 * Queues removal of every alarm that Datamanager matches to this type, city and key.
	 */
	public static void cancelLocalNotification(int notiType, String cityID, String keyValue) {
		Message msg = new Message();
		Object[] objs = {notiType, cityID, keyValue};
		msg.obj = objs;
		msg.what = DataConstants.HANDLER_REMOVE_LOCAL_MESSAGE;
		Cocos2dxActivity.handler.sendMessage(msg);

	}

	public static void registLocalNotification(String strMsg, String keyValue, long nRemainTimeSec, int nType, boolean bOnlyBackground, boolean bRemoveGoBack, boolean bRepeat, int nRepeatCount ) {
		// The title is always the app name. Only the type, key, message and delay in seconds are
		// forwarded to addAlarm.
		String title = Datamanager.getInstance().getAppName();

		Message msg = new Message();
		Object[] objs = {nType, keyValue, title, strMsg, nRemainTimeSec};
		msg.obj = objs;
		msg.what = DataConstants.HANDLER_ADD_MESSAGE;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	/**
	 * Formats the instant in the named zone and returns only the hour and minute as JSON. Example:
	 * 0 ms in "UTC" gives {"hour":0,"minute":0}. An unknown zone id falls back to GMT, as TimeZone
	 * does.
	 */
	public static String getTimeZoneTime(String timeZone, long milliseconds) {
		Date date = new Date(milliseconds);
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		TimeZone tz = TimeZone.getTimeZone(timeZone);
		df.setTimeZone(tz);
		String timeData = df.format(date);

		int hourOfDay = Integer.valueOf( timeData.substring(8, 10));
		int minute = Integer.valueOf( timeData.substring(10, 12));

		JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("hour", hourOfDay);//set the desired hour [0-23]
            jsonData.put("minute", minute); //set the desired minute [0-59]
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData.toString();
	}

	/**
	 * Reads the current wall-clock time in timeZone and rebuilds it in the default zone with
	 * milliseconds set to 0. The result is therefore now shifted by the difference between the two
	 * offsets. Example: local UTC and timeZone "Asia/Seoul" give now plus 9 hours.
	 */
	public static long getTimeZoneMillisecond(String timeZone) {


		Date date = new Date();
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyyMMddHHmmss");

		TimeZone tz = java.util.TimeZone.getTimeZone(timeZone);
		df.setTimeZone(tz);
		String timeData = df.format(date);
		int nYear = Integer.valueOf(timeData.substring(0, 4));
		int month = Integer.valueOf( timeData.substring(4, 6));
		int nDay = Integer.valueOf( timeData.substring(6, 8) );

		int hourOfDay = Integer.valueOf( timeData.substring(8, 10));
		int minute = Integer.valueOf( timeData.substring(10, 12));
		int second = Integer.valueOf( timeData.substring(12, 14));


		Calendar cal = Calendar.getInstance();
		cal.set(nYear, month-1, nDay, hourOfDay, minute, second);

		cal.set(Calendar.MILLISECOND, 0);        // 밀리초는 0으로 고정

		long timeMilliSecond = cal.getTimeInMillis();

		return timeMilliSecond;
	}

	/**
	 * Same JSON as getTimeZoneTime, but in the device's default zone.
	 */
	public static String getLocalTimeZoneTime(long milliseconds) {

		Date date = new Date();
		date.setTime(milliseconds);

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		TimeZone tz = TimeZone.getDefault();
		df.setTimeZone(tz);
		String timeData = df.format(date);

		int hourOfDay = Integer.valueOf( timeData.substring(8, 10));
		int minute = Integer.valueOf( timeData.substring(10, 12));

		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("hour", hourOfDay);//set the desired hour [0-23]
			jsonData.put("minute", minute); //set the desired minute [0-59]
		}
		catch (NumberFormatException e) {
		}
		catch (JSONException e) {
		}

		return jsonData.toString();
	}

	/**
	 * Takes an "HHmm" event time in Seoul time and returns it as local "HHmm". strTime fills the
	 * hour and minute between today's date and the current second.
	 */
	public static String getLocalTime_ForDailyEventTime(String strTime, long adjustTime) {


		final String format = "yyyyMMddHHmmss";

		TimeZone tzLocal = TimeZone.getDefault();   // 로컬 타임존
		long offsetLocal = tzLocal.getRawOffset(); // 로컬 UTC 시차
		boolean bUseDaylightTime = tzLocal.inDaylightTime(new Date());
		// One extra hour is added only when the local zone is in daylight time now and its raw
		// offset is 0 or less. A positive raw offset always resets it to 0.
		long daylightTime = bUseDaylightTime ? 3600000 : 0;
		if(offsetLocal > 0) {
			daylightTime = 0;
		}

		final TimeZone tzSeoul = TimeZone.getTimeZone("Asia/Seoul");
		final long offsetSeoul = tzSeoul.getRawOffset(); // 서울 UTC 시차

		// Example: a raw local offset of UTC-5 against Seoul's +9 gives -50400000 ms, that is -14
		// hours. A strTime of "2100" then moves the instant back 14 hours, so a round trip in one
		// zone yields "0700", or "0800" while daylight time is active.
		long offset = offsetLocal - offsetSeoul;
		String nowLocalDate = Utils.longToDateString(System.currentTimeMillis(), format);

		String year 	= nowLocalDate.substring(0, 4);
		String month 	= nowLocalDate.substring(4, 6);
		String day 		= nowLocalDate.substring(6, 8);

		String hour 	= nowLocalDate.substring(8, 10);
		String minute 	= nowLocalDate.substring(10, 12);
		String second 	= nowLocalDate.substring(12, 14);

		// Create Time Str
		String serverTime = year+month+day+strTime+second;

		// Utils parses the assembled yyyyMMddHHmmss string. The offset is then added to the parsed
		// value in milliseconds.
		long msBase = Utils.dateStringToLong(serverTime);
		msBase = msBase+offset+daylightTime;
		String timeDateLocal = Utils.longToDateString(msBase, format);
		year 	= timeDateLocal.substring(0, 4);
		month 	= timeDateLocal.substring(4, 6);
		day 		= timeDateLocal.substring(6, 8);
		hour 	= timeDateLocal.substring(8, 10);
		minute 	= timeDateLocal.substring(10, 12);
		second 	= timeDateLocal.substring(12, 14);

		return hour+""+minute;
	}

	/**
	 * Returns the number of days in the Seoul-time month that contains nNow, given in seconds.
	 * With bNextMonth above 0 it uses the following month instead.
	 */
	public static int getNumberOfDaysInAMonth(long nNow, int bNextMonth) {

		TimeZone tzServer = TimeZone.getTimeZone("Asia/Seoul");
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(1000L * nNow );
		cal.setTimeZone(tzServer);
		if(bNextMonth > 0) {
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = 1;
			if(month == 12) {
				year += 1;
				month = 1;
			}else {
				month += 1;
			}

			// The next month is set as day 1 of the following month index. Calendar is lenient by
			// default, so index 12 after December rolls over to January of the next year. Example:
			// a November timestamp yields December's 31.
			cal.set(year, month, day);
		}

		int endDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);  //이번달 마지막일을 구함.
		return endDay;
	}

	/**
	 * Returns the Seoul-time hour and minute of nNow, given in milliseconds, as "HHmm". Example:
	 * nNow 0 is 09:00 in Seoul and gives "0900".
	 */
	public static String getSeoulTime(long nNow) {
		TimeZone tzLocal = TimeZone.getDefault();    // 로컬 타임존
		boolean bUseDaylightTime = tzLocal.useDaylightTime();
		long daylightTime = bUseDaylightTime ? 3600000 : 0;
		long localTime = nNow+daylightTime;

		final TimeZone tzSeoul = TimeZone.getTimeZone("Asia/Seoul");


		java.text.DateFormat dfSeoul = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		dfSeoul.setTimeZone(tzSeoul);
		Date seoulDate = new Date(nNow);
		String timeDateSeoul = dfSeoul.format(seoulDate);
		String year 	= timeDateSeoul.substring(0, 4);
		String month 	= timeDateSeoul.substring(4, 6);
		String day 		= timeDateSeoul.substring(6, 8);
		String hour 	= timeDateSeoul.substring(8, 10);
		String minute 	= timeDateSeoul.substring(10, 12);
		String second 	= timeDateSeoul.substring(12, 14);
		return hour+""+minute;
	}

	/**
	 * Returns the current local time as "HHmm". Example: 07:05 gives "0705".
	 */
	public static String getLocalTime() {
		TimeZone defaultTimeZone = TimeZone.getDefault();
		java.text.DateFormat dfLocal = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		dfLocal.setTimeZone(defaultTimeZone);		// the format applies the zone's daylight time
		Date localDate = new Date();
		String timeDataLocal = dfLocal.format(localDate);
		String year 	= timeDataLocal.substring(0, 4);
		String month 	= timeDataLocal.substring(4, 6);
		String day 		= timeDataLocal.substring(6, 8);
		String hour 	= timeDataLocal.substring(8, 10);
		String minute 	= timeDataLocal.substring(10, 12);
		String second 	= timeDataLocal.substring(12, 14);
		return hour+""+minute;
	}

	/**
	 * Returns local wall-clock time minus Seoul wall-clock time in milliseconds, found by parsing
	 * both formatted times with the same Utils method. Example: a local UTC zone gives -32400000.
	 */
	public static long getLocalAdjustTime(long adjustTime) {

		// Seoul Time Start
		Date date = new Date();
		java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		TimeZone tzSeoul = java.util.TimeZone.getTimeZone("Asia/Seoul");
		df.setTimeZone(tzSeoul);

		String timeData = df.format(date);
		String year 	= timeData.substring(0, 4);
		String month 	= timeData.substring(4, 6);
		String day 		= timeData.substring(6, 8);
		String hour 	= timeData.substring(8, 10);
		String minute 	= timeData.substring(10, 12);
		String second 	= timeData.substring(12, 14);

		String newSeoulTimeData = year+month+day+hour+minute+second;
		long msSeoul = Utils.dateStringToLong(newSeoulTimeData);
		// Seoul Time End


		// Local Time Start
		TimeZone defaultTimeZone = TimeZone.getDefault();
		df.setTimeZone(defaultTimeZone);
		timeData = df.format(date);
		year 	= timeData.substring(0, 4);
		month 	= timeData.substring(4, 6);
		day 		= timeData.substring(6, 8);
		hour 	= timeData.substring(8, 10);
		minute 	= timeData.substring(10, 12);
		second 	= timeData.substring(12, 14);

		String newLocalTimeData = year+month+day+hour+minute+second;
		long msLocal = Utils.dateStringToLong(newLocalTimeData);
		// Local Time End
		long adjust = msLocal-msSeoul;
		// When the caller passes a negative adjustTime, a positive difference is negated. Example:
		// local UTC+10 gives 3600000, which becomes -3600000 when adjustTime is -5.
		if(adjustTime < 0 && adjust > 0) {
			adjust = -adjust;
		}

		return adjust;
	}

	public static String getAndroidID() {
		// Reads the Android id through the resolver that onCreate stored in Datamanager.
		ContentResolver contentResolver = Datamanager.getInstance().getContentResolver();
		return Utils.getAndroidID(contentResolver);
	}

	/**
	 * Queues a link share. The handler opens the share dialog only if it can show link content,
	 * and the result returns through the share callbacks registered in onCreate.
	 */
	public static void fbSharer(String 	contentURL, String imageURL, String contentDescription, String contentTitle) {

		Message msg = new Message();
		Object[] objs = {contentURL, imageURL, contentDescription, contentTitle};
		msg.obj = objs;
		msg.what = DataConstants.HANDLER_FACEBOOK_SHARER;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	public static void inviteFacebookFriends(String appLinkURL) {

		Message msg = new Message();
		msg.obj = appLinkURL;
		msg.what = DataConstants.HANDLER_FACEBOOK_INVITE_FACEBOOK_FRIENDS;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	/**
	 * Returns the current Facebook token string, or "" when there is no token or the token string
	 * is null.
	 */
	public static String currentAccessToken() {
		AccessToken access = AccessToken.getCurrentAccessToken();
		if (access != null) {
			if(access.getToken() != null) {
				return access.getToken();
			}else {
				return "";
			}
		}else {
			return "";
		}
	}

	public static void startWithCompletionHandler(String graphPath, String parameters) {

		Message msg = new Message();
		msg.obj = graphPath;
		msg.what = DataConstants.HANDLER_FACEBOOK_START_WITH_COMPLETION;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	public static void requestFB2FriendList(final String graphPath, String parameters) {


		Message msg = new Message();
		msg.obj = graphPath;
		msg.what = DataConstants.HANDLER_FACEBOOK_REQUEST_FB2FRIEND_LIST;
		Cocos2dxActivity.handler.sendMessage(msg);

	}

    /**
     * Queues a thumbnail download. The handler resolves redirects first, and the decoded JPEG
     * bytes reach the engine through onLoadthumbnail with the user id.
     */
    public static void loadThumbnail(String imageURL, String userID) {

		Message msg = new Message();
		Object[] objs = {imageURL, userID};
		msg.obj = objs;
		msg.what = DataConstants.HANDLER_FACEBOOK_LOAD_THUMBNAIL;
		Cocos2dxActivity.handler.sendMessage(msg);
    }

    /**
     * Downloads and decodes the image on a worker thread. It posts {user id, bitmap} only when
     * decoding produced a bitmap, and undecodable data sends nothing.
     */
    static void downloadBitmap(final String url , final String userID ) {

		Thread th = new Thread(new Runnable() {
			public void run() {

				final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
				final HttpGet getRequest = new HttpGet(url);

				try {
					HttpResponse response = client.execute(getRequest);
					final int statusCode = response.getStatusLine().getStatusCode();
					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream inputStream = null;
						try {
							inputStream = entity.getContent();
							final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
							if (bitmap != null) {

								Message msg = new Message();
								Object[] objs = {userID, bitmap};
								msg.obj = objs;
								msg.what = DataConstants.HANDLER_FACEBOOK_ON_LOAD_THUMBNAIL;
                                Cocos2dxActivity.handler.sendMessage(msg);

							}
						} finally {
							if (inputStream != null) {
								inputStream.close();
							}
							// The stream is closed and the rest of the entity is consumed in every
							// case, so the connection is released before the client closes.
							entity.consumeContent();
						}
					}
				} catch (Exception e) {
					// On any failure the request is aborted. The finally block still closes the
					// client.
					getRequest.abort();
				} finally {
					if (client != null) {
						client.close();
					}
				}
			}
		});
		th.start();
    }

	public static void loadthumbnail_ForInvite(String imageURL, String userID) {

		Message msg = new Message();
		Object[] objs = {imageURL, userID};
		msg.obj = objs;
		msg.what = DataConstants.HANDLER_FACEBOOK_LOAD_THUMBNAIL_FOR_INVITE;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	/**
	 * Queues a gift request. The handler adds a fixed gift data string and opens a Facebook web
	 * dialog aimed at the friend.
	 */
	public static void sendRequest(String action, long friendID, String giftMessage) {

		Message msg = new Message();
		msg.what = DataConstants.HANDLER_FACEBOOK_SEND_REQUEST;
		Object[] objs = {action, friendID, giftMessage};
		msg.obj = objs;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	public static void notificationGet(String requestid, int nGiftNum, int nAppRequestCase) {

		Message msg = new Message();
		msg.what = DataConstants.HANDLER_FACEBOOK_NOTIFICATION_GET;
		msg.arg1 = nGiftNum;
		msg.arg2 = nAppRequestCase;
		msg.obj = requestid;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

	public static void notificationClear(String requestid) {

		Message msg = new Message();
		msg.what = DataConstants.HANDLER_FACEBOOK_NOTIFICATION_CLEAR;
		msg.obj = requestid;
		Cocos2dxActivity.handler.sendMessage(msg);

	}

	public static void notificationClear(String requestid, int nGiftIndex) {

		Message msg = new Message();
		msg.what = DataConstants.HANDLER_FACEBOOK_NOTIFICATION_CLEAR_GIFTINDEX;
		msg.arg1 = nGiftIndex;
		msg.obj = requestid;
		Cocos2dxActivity.handler.sendMessage(msg);
	}
	
	/**
	 * Opens a Facebook web dialog for the action. On success it reports a success URI whose query
	 * holds every value the dialog returned. An error, or a user cancel that the SDK reports as an
	 * error, sends nothing.
	 */
	private void showDialogWithoutNotificationBar(String action, Bundle params)
	{
		new WebDialog.Builder(this, action, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error == null) {
					Uri.Builder url = Uri.parse("fbconnect://success").buildUpon();
					// Example: a returned {request: "9", to[0]: "7"} appends request=9 and to[0]=7
					// to the success URI's query.
					for (String key : values.keySet()) {
						url.appendQueryParameter(key, values.getString(key));
					}
					Message msg = new Message();
					msg.obj = url.toString();
					msg.what = DataConstants.HANDLER_FACEBOOK_DIALOG_COMPLETE_WITH_URL;
					handler.sendMessage(msg);
				}
			}
		}).build().show();
	}

	/**
	 * Ends a permission request. It clears the flag so later logins report normally, and posts the
	 * error code with arg2 1 only when the current token holds publish_actions.
	 */
	void answerPublishPermissions(int nErrorCode) {
		m_bGettingPermistion = false;
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		Message msg = new Message();
		msg.arg1 = nErrorCode;
		msg.arg2 = (accessToken != null && accessToken.getPermissions().contains("publish_actions")) ? 1 : 0;
		msg.what = DataConstants.HANDLER_FACEBOOK_ON_REQUEST_PUBLISH_PERMISSIONS;
		handler.sendMessage(msg);
	}
	
	public static void sendRequestInvite(String action, long friendID, String message) {
		
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_FACEBOOK_FB_REQUEST_INVITE;
		Object[] objs = {action, friendID, message};
		msg.obj = objs;
		Cocos2dxActivity.handler.sendMessage(msg);
	}
	
	public static void setSessionClose() {
		// Logs out of the Facebook session at once, on the calling thread.
		LoginManager.getInstance().logOut();
	}

	public static int getSessionState() {
		// Always 0.
		return 0;
	}

	/**
	 * True when a current token exists and has a non-null application id.
	 */
	public static boolean isFBSessionOpen() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean rtn = false;
		if (accessToken != null) {
			String token = accessToken.getApplicationId();
			if (token != null) {
				rtn = true;
			}
		}
		return rtn;
	}

	public static String getFBAppID() {
		// Returns the application id of the current token, or "" when there is no token.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			return accessToken.getApplicationId();
		}else {
			return "";
		}
	}

	/**
	 * Queues a feed post. The mission id travels in arg1.
	 */
	public static void startForPostWithGraphPath(int nMissionID, String message, String link, String picture, String description ) {

		Message msgGraphPath = new Message();
		Object[] objs = {message, link, picture, description};
		msgGraphPath.obj = objs;
		msgGraphPath.what = DataConstants.HANDLER_FACEBOOK_ON_START_FOR_POST_WITH_GRAPH_PATH;
		msgGraphPath.arg1 = nMissionID;
		handler.sendMessage(msgGraphPath);
	}

	public static void requestMePermissions(int nShareID, int nMissionID) {
		Message msg = new Message();
		msg.arg1 = nShareID;
		msg.arg2 = nMissionID;
		msg.what = DataConstants.HANDLER_FACEBOOK_REQUEST_ME_PERMISSIONS;
		// Calls handleMessage directly, so the answer is built at once on the calling thread
		// instead of being queued.
		handler.handleMessage(msg);
	}

	public static void requestPublishPermissions(int nShareID, int nMissionID) {
		Message msg = new Message();
		msg.arg1 = nShareID;
		msg.arg2 = nMissionID;
		msg.what = DataConstants.HANDLER_FACEBOOK_REQUEST_PUBLISH_PERMISSIONS;
		// Runs the request synchronously on the calling thread, so the flag and ids are stored
		// before the login flow opens.
		handler.handleMessage(msg);
	}

	public static void requestPermissions() {
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_FACEBOOK_REQUEST_PERMISSIONS;
		handler.handleMessage(msg);
	}
	

	public static void openActiveSessionWithPermissions(boolean allowLoginUI, String permission)
	{
		Message msg = new Message();
		msg.arg1 = allowLoginUI ? 1 : 0;
		msg.obj = permission;
		msg.what = DataConstants.HANDLER_FACEBOOK_OPEN_ACTIVE_SESSION;
		// Also dispatched synchronously: the login starts on the calling thread inside a try block
		// that swallows any exception.
		handler.handleMessage(msg);
	}
	
	void fb_openActiveSessionWithPermissions(boolean allowLoginUI)
	{
	}

	public static void getFBRequestFriendList(int nAppRequestCase, String q) {
		Message msg = new Message();
		msg.arg1 = nAppRequestCase;
		msg.obj = q;
		msg.what = DataConstants.HANDLER_FACEBOOK_FB_REQUEST_FRIEND_LIST;
		Cocos2dxActivity.handler.sendMessage(msg);
	}
	
	public static void getFBRequestFriendListURL(int nAppRequestCase, String q) {
		// Sends the graph request straight away. The reply is posted as
		// HANDLER_FACEBOOK_ON_FB_REQUEST_FRIEND_LIST with the same request case.
		requestGraphPath(DataConstants.HANDLER_FACEBOOK_ON_FB_REQUEST_FRIEND_LIST, nAppRequestCase, q);
	}
	
	///////////////////// App Request List //////////////////////////////////////
	public static void getFBRequestAppRequestList(int nAppRequestCase, String q) {
		
		Message msg = new Message();
		msg.arg1 = nAppRequestCase;
		msg.obj = q;
		msg.what = DataConstants.HANDLER_FACEBOOK_FB_REQUEST_APP_REQUEST_LIST;
		Cocos2dxActivity.handler.sendMessage(msg);
	}

    public static void getFBRequestAppRequestListURL(int nAppRequestCase, String q) {
		requestGraphPath(DataConstants.HANDLER_FACEBOOK_ON_FB_REQUEST_APP_REQUEST_LIST, nAppRequestCase, q);
    }

	/**
	 * Runs a Graph request with the current token and posts the reply under the given what code.
	 * arg1 echoes nAppRequestCase and arg2 carries the Graph error code, or 0 when there is no
	 * error.
	 */
	static void requestGraphPath(final int what, final int nAppRequestCase, String graphPath) {
		GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), graphPath, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				Message msg = new Message();
				msg.arg1 = nAppRequestCase;
				msg.arg2 = response.getError() != null ? response.getError().getErrorCode() : 0;
				// Unlike the FB2 friend list path, a null raw response is passed on as null.
				msg.obj = response.getRawResponse();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).executeAsync();
	}
	///////////////////// App Request List End //////////////////////////////
	
	
	///////////////////////////////////////////////////////////// FaceBook End
	
	public static String capitalizedString(String str) {
		return Utils.capitalizedString(str);
	}
	
	public static String getAppName() {
		return Datamanager.getInstance().getAppName();
	}

	public static String getLocaleCountryCode() {
		// Returns the language code of the default locale, for example "en", the same value as
		// getCurrentLanguage.
		return java.util.Locale.getDefault().getLanguage();
	}
	
	public static String getLocaleCountryCodeIOS3() {
		 return Datamanager.getInstance().getIso3Country();
	}

	public void openURLWithFaceBookBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Started as a new task so the browser opens its own stack. The app keeps running.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		startActivity(intent);
	}

	public void openURLBrowser(String url, boolean isHtmlFile) {
		Intent intent;
		if (isHtmlFile) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("file://"+Utils.getAppFileDir()+"/" + url));
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		startActivity(intent);
		// The app exits right after starting the browser.
		exitApp();
	}
	

	public void openURLWithOutAppKillBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void setProgressLayout(RelativeLayout progressBarLayout) {
		if (progressBarLayout == null && Datamanager.getInstance().isDEBUG()) {
			Log.e("error", "progressBarLayout is null ==========================");
		}
		// Requires a non-null layout, because the next line hides it. A null argument is only
		// logged, and only in debug builds.
		progressLayout = progressBarLayout;
		progressLayout.setVisibility(View.GONE);
	}

	public RelativeLayout getProgressLayout() {
		return progressLayout;
	}

	public void setProgressImageLayout(RelativeLayout progressBarLayout) {
		if (progressBarLayout == null && Datamanager.getInstance().isDEBUG()) {
			Log.e("error", "progressBarLayout is null ==========================");
		}
		// Same requirement as setProgressLayout, applied to the image overlay.
		progressImageLayout = progressBarLayout;
		progressImageLayout.setVisibility(View.GONE);
	}

	public RelativeLayout getProgressImageLayout() {
		return progressImageLayout;
	}

	/**
	 * Builds the exit dialog once. YES exits the app, and NO, cancel and outside touches do
	 * nothing except close or keep it open.
	 */
	public AlertDialog exitPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(com.dalredex.woc.google.R.drawable.icon);
		builder.setTitle(getResources().getString(com.dalredex.woc.google.R.string.app_name));
		builder.setMessage(getResources().getString(com.dalredex.woc.google.R.string.exitGame));
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					requestKillApplication();
				}
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		// Back, Home 과 볼륨 키를 제외한 키 입력은 팝업에서 소비한다.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the key. Key presses other than back, home and the two
				// volume keys are consumed, so they never reach the dialog's buttons or the
				// activity.
				return event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode != KeyEvent.KEYCODE_BACK
						&& keyCode != KeyEvent.KEYCODE_HOME
						&& keyCode != KeyEvent.KEYCODE_VOLUME_UP
						&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN;
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void requestKillApplication() {
		// Runs the same exit path as the YES button and onDestroy.
		exitApp();
	}

	/**
	 * Disposes the billing helper first so it releases its service connection. Then it ends the
	 * activity and, on SDK 8 or later, sends the task to the background and kills this process.
	 */
	private void exitApp() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;

		int nSdkVersion = Build.VERSION.SDK_INT;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Below SDK level 8 only background processes of this package are killed, and the activity
		// is not finished here.
		if (nSdkVersion < 8) {
			manager.killBackgroundProcesses(getPackageName());
		} else {
			Bundle extra = new Bundle();
			extra.putInt("data", 1);
			Intent intent = new Intent();
			intent.putExtras(extra);
			setResult(RESULT_OK, intent);
			finish();
			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}


	private BroadcastReceiver networkChangeReceiver = null;

	// On each connectivity change: 31 with arg1 the active network's type (-1 for none) and arg2 1
	// when connected, else 0, which getNetworkType and getNetworkState answer from; then 10, whose
	// arg1 (1 connected, 0 not) reaches onChangedNetwork.
	public void registerNetWorkChangeMonitorRecevier() {
		// Registers only once. Later calls return here.
		if (networkChangeReceiver != null) {
			return;
		}
		networkChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				// Connected is 1 only when an active network exists and reports isConnected.
				int connected = (info != null && info.isConnected()) ? 1 : 0;
				Message msg = new Message();
				msg.what = DataConstants.HANDLER_NETWORK_SET_TYPE_STATE;
				msg.arg1 = (info != null) ? info.getType() : -1;
				msg.arg2 = connected;
				handler.sendMessage(msg);
				Message change = new Message();
				change.what = DataConstants.HANDLER_NETWORK_CHANGE;
				change.arg1 = connected;
				handler.sendMessage(change);
			}
		};
		registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
		
	/**
	 * Asks Datamanager to remove the stored entries for this type, city and key, and cancels a
	 * broadcast alarm for each index it returns. An empty list cancels nothing.
	 */
	public void removeAlarm(int notiType, String cityID, String msgKey) {
		Context tmpContext = getApplicationContext();
		ArrayList<Integer> removeMsgIndexLists = Datamanager.getInstance().removeGcmMsgKeyWithNotiType(tmpContext, notiType, cityID, msgKey);
		int dataCount = removeMsgIndexLists.size();
		if (dataCount == 0) {
			return;
		}

		AlarmManager mManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		for(int i = 0 ; i< dataCount ;i++) {
			int msgIndex = removeMsgIndexLists.get(i);
			String packageName = Datamanager.getInstance().getPackageName();
			Intent intent = new Intent(packageName + ".LocalNotification");
			// Each alarm is found again by its index as the request code and the package's
			// ".LocalNotification" action.
			PendingIntent pi = PendingIntent.getBroadcast(Datamanager.getInstance().getContext(), msgIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mManager.cancel(pi);
		}
	}

	/**
	 * Schedules one local notification at now plus when milliseconds. It spaces it at least 5
	 * seconds from the previous one, and for types 2 and 3 it keeps only the earliest pending one.
	 * The entry is stored in Datamanager, and a broadcast to LocalNotificationReceiver is set.
	 */
	public void addAlarm(int nType, String keyValue, String title, String message, long when) {

		final long delayTime = 5000;
		long tmpTime = 0;

		// 직전 알림과 5초 이내로 겹치면 직전 알림 시간 + 5초로 미룬다.
		long tmpSendTime = System.currentTimeMillis()+when;
		long lastTime = Datamanager.getInstance().getLastAlarmTime();
		// Example of the spacing: with no history, T becomes the last time, the difference is 0,
		// and the alarm moves to T+5000. A second alarm at T+2000 is 3000 ms from T+5000, so it
		// moves to T+10000. One at T+60000 keeps its own time.
		if(lastTime == 0) {
			lastTime = tmpSendTime;
			Datamanager.getInstance().setLastAlarmTime(lastTime);
		}

		if(tmpSendTime > lastTime) {
			tmpTime = tmpSendTime-lastTime;
		}else if(tmpSendTime < lastTime) {
			tmpTime = lastTime-tmpSendTime;
		}

		if(tmpTime < delayTime) {
			tmpTime = lastTime+delayTime;
		}else {
			tmpTime = tmpSendTime;
		}

		long sendWhen = tmpTime;
		Datamanager.getInstance().setLastAlarmTime(sendWhen);

		Context tmpContext = getApplicationContext();
		// Each alarm gets the stored index plus 1. That number is both the PendingIntent request
		// code, cut to int, and the msgIndex extra.
		long msgIndex = Datamanager.getInstance().getGcmIndex(tmpContext) + 1;
		// A city id is taken from the second colon-separated part of the key. Example:
		// "build:42:x" gives "42". A key without a colon leaves the city id null.
		String [] keyInfo = keyValue.split(":");

		String cityID = null;
		if(keyInfo != null && keyInfo.length >= 2) {
			cityID = keyInfo[1];
		}


		String packageName = Datamanager.getInstance().getPackageName();
		Intent intent = new Intent(packageName + ".LocalNotification");
		intent.setPackage(packageName);


		if(nType == 2 || nType == 3) {
			try {
				ArrayList<JSONObject> gcmList = Datamanager.getInstance().getGcmMsgKeyWithNotiType(tmpContext, nType);
				int dataCount = gcmList.size();
				JSONObject oldObj = null;
				for (int i = 0; i < dataCount; i++) {
					JSONObject tmpObj = gcmList.get(i);
					Long tmpWhen = (Long)tmpObj.get("WHEN");
					String tmpCityID = (String)tmpObj.get("CITYID");
					String tmpKey = (String)tmpObj.get("KEY");
					String tmpMessage = (String)tmpObj.get("MESSAGE");

					// The first entry becomes the current earliest without a comparison. When two
					// times are equal, the older entry is removed.
					if(oldObj == null) {
						oldObj = tmpObj;
						continue;
					}

					// 같은 타입의 알림 중 가장 이른 것만 남긴다.
					if ((Long)oldObj.get("WHEN") < tmpWhen) {
						removeAlarm(nType, tmpCityID, tmpKey);
					} else {
						removeAlarm(nType, oldObj.getString("CITYID"), oldObj.getString("KEY"));
						oldObj = tmpObj;
					}
				}

				if(oldObj != null) {
					// When the surviving stored alarm is later than the new one, it is removed, so
					// the new alarm is the only one pending for its type.
					if((Long)oldObj.get("WHEN") <= sendWhen) {
						// 기존 알림이 더 이르면 새 알림은 등록하지 않는다.
						return;
					}else {
						removeAlarm(nType, oldObj.getString("CITYID"), oldObj.getString("KEY"));
					}
				}

			} catch (Exception e) {
				// Any failure while reading stored entries is only logged in debug builds. The new
				// alarm is then stored and scheduled anyway.
				if (Datamanager.getInstance().isDEBUG()) {
					e.printStackTrace();
					Log.e("LOCAL_GCM", "LOCAL_GCM: addAlarm() Exception: "+e.getMessage());
				}
			}
		}

		// The alarm is stored before scheduling, so removeAlarm can find it by type, city and key.
		Datamanager.getInstance().addGcmMsgKey(tmpContext, keyValue, msgIndex, nType, cityID, sendWhen, message);


		Intent intentSend = new Intent(tmpContext, LocalNotificationReceiver.class);
		intent.setPackage(packageName);
		intentSend.putExtra("keyValue", keyValue);
		intentSend.putExtra("msgIndex", ""+msgIndex);
		intentSend.putExtra("title", title);
		intentSend.putExtra("message", message);


		AlarmManager mManager = (AlarmManager)tmpContext.getSystemService(Context.ALARM_SERVICE);
		// FLAG_UPDATE_CURRENT makes a pending intent with the same index reuse its slot and take
		// the new extras.
		PendingIntent pi = PendingIntent.getBroadcast(tmpContext, (int)msgIndex, intentSend, PendingIntent.FLAG_UPDATE_CURRENT);
		// From API 19 on, set may be delivered later than asked, so setExact is used there. RTC
		// does not wake a sleeping device, so the alarm fires when the device next wakes.
		if (Build.VERSION.SDK_INT >= 19) {
			mManager.setExact(AlarmManager.RTC, sendWhen, pi);
		}else {
			mManager.set(AlarmManager.RTC, sendWhen, pi);
		}
	}




	// Google Service Start.
    public static void gsLocalPlayerAuthentication() {
        // Asks the handler to report the current Google Play Games sign-in state to the engine.
        Message msg = new Message();
        msg.what = DataConstants.HANDLER_GS_PLAYER_AUTHENTICATION;
        Cocos2dxActivity.handler.sendMessage(msg);
    }

    public static void gsShowLeaderboard() {
        Message msg = new Message();
        msg.what = DataConstants.HANDLER_GS_SHOW_LEADERBOARD;
        Cocos2dxActivity.handler.sendMessage(msg);

    }

    public static void gsSubmitScore(String leaderBoard_id, int score) {
        Message msg = new Message();
        msg.what = DataConstants.HANDLER_GS_SUBMIT_SCORE;
        Object[] objs = {leaderBoard_id, score};
        msg.obj = objs;
        Cocos2dxActivity.handler.sendMessage(msg);

    }

    public static void gsShowAchievement() {
        Message msg = new Message();
        msg.what = DataConstants.HANDLER_GS_SHOW_ACHIEVEMENT;
        Cocos2dxActivity.handler.sendMessage(msg);

    }

    public static void gsUnlockAchievement(String achievement_id) {
        Message msg = new Message();
        msg.what = DataConstants.HANDLER_GS_UNLOCK_ACHIEVEMENT;
        msg.obj = achievement_id;
        Cocos2dxActivity.handler.sendMessage(msg);

    }

	public static void setLogLevel(int logLevel) {
		// The level is boxed into obj, and the handler stores it on a worker thread.
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_SET_LOG_LEVEL;
		msg.obj = logLevel;
		Cocos2dxActivity.handler.sendMessage(msg);
	}



	/**
	 * True after the user cancelled sign-in or logged out. It keeps gsLogin from starting a new
	 * sign-in.
	 */
	public static boolean gsIsLoginUserCanceled() {
		return Datamanager.getInstance().isActivityResultLoginUserCanceled();
	}

    public static boolean gsIsLogin() {
        boolean rtn = false;
        // Reads the connection directly on the calling thread. mGoogleApiClient must already
        // exist, which onCreate ensures.
        if (mGoogleApiClient.isConnected()) {
            rtn = true;
        }
        return rtn;
    }

	public static void gsSetUserCanceled(boolean value) {
		Datamanager.getInstance().setActivityResultLoginUserCanceled(value);
	}
    
    public static void gsLogin() {
		// Starts a sign-in only when the fail count is 0 or less and the user has not cancelled. A
		// blocked call does nothing.
		if(Datamanager.getInstance().getLoginFailCount() <= 0) {
			if(gsIsLoginUserCanceled()) {
				return;
			}else {
				gsSetUserCanceled(false);
				Message msg = new Message();
				msg.what = DataConstants.HANDLER_GS_BEGIN_USER_INITATED_SIGNIN;
				Cocos2dxActivity.handler.sendMessage(msg);
			}
		}

    }

	public static void gsReLogin() {
		// Clears both blocks, then starts the sign-in regardless of earlier cancels or failures.
		Datamanager.getInstance().resetLoginFailCount();
		gsSetUserCanceled(false);
		Message msg = new Message();
		msg.what = DataConstants.HANDLER_GS_BEGIN_USER_INITATED_SIGNIN;
		Cocos2dxActivity.handler.sendMessage(msg);
	}
    
    public static void gsLogOut() {
        // Records the logout as a cancel so gsLogin stays silent. It then queues the sign-out,
        // followed by the cancelled report, in that order.
        Datamanager.getInstance().setActivityResultLoginUserCanceled(true);
        Message msg1 = new Message();
        msg1.what = DataConstants.HANDLER_GS_SIGN_OUT;
        Cocos2dxActivity.handler.sendMessage(msg1);

		Message msg = new Message();
		msg.what = DataConstants.HANDLER_GS_ON_CANCELLED;
		Cocos2dxActivity.handler.sendMessage(msg);
    }

    static void gsLoadAchievements() {
    	// Loads all achievements without forcing a reload. Each one is turned into JSON with id,
    	// type and state, plus current and total steps for incremental ones. Nothing is posted
    	// unless the load status is OK.
    	Games.Achievements.load(mGoogleApiClient, false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
    		@Override
    		public void onResult(Achievements.LoadAchievementsResult result) {
    			if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
    				AchievementBuffer buffer = result.getAchievements();
    				JSONArray achievements = new JSONArray();
    				try {
    					for (int i = 0; i < buffer.getCount(); i++) {
    						Achievement acm = buffer.get(i);
    						// Example entry:
    						// {"achievementId":"a1","type":1,"state":0,"currentSteps":3,"totalSteps":10}
    						// for an incremental achievement.
    						JSONObject obj = new JSONObject().put("achievementId", acm.getAchievementId()).put("type", acm.getType()).put("state", acm.getState());
    						if (acm.getType() == Achievement.TYPE_INCREMENTAL) {
    							obj.put("currentSteps", acm.getCurrentSteps()).put("totalSteps", acm.getTotalSteps());
    						}
    						achievements.put(obj);
    					}
    				} catch (JSONException e) {
    				}
    				buffer.close();
    				Message msg = new Message();
    				msg.obj = achievements.toString();
    				msg.what = DataConstants.HANDLER_GS_ON_ACHIEVEMENTS_LOADED;
    				handler.sendMessage(msg);
    			}
    		}
    	});
    }
    
    static void gsLoadAchievementWithID(String achievementID) {
    	
    	
    }
    
    public static void gsIncrementAchievement(String achievement_id, float percent) {
        Message msg = new Message();
        // The float is cut toward zero. Example: 7.9 becomes 7 steps.
        msg.arg1 = (int)percent;
        msg.obj = achievement_id;
        msg.what = DataConstants.HANDLER_GS_INCREMENT_ACHIEVEMENT;
        msg.obj = achievement_id;
        Cocos2dxActivity.handler.sendMessage(msg);
    }
    // Google Service End.


	///////////////////////////////////
	// Google Service override function //////////
	///////////////////////////////////

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A resolution is already on screen, so this failure is ignored until RC_SIGN_IN returns.
		if (mResolvingConnectionFailure) { // Already resolving
			return;
		}

		mResolvingConnectionFailure = true;

		// Attempt to resolve the connection failure using BaseGameUtils.
		if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
				result, RC_SIGN_IN, getString(com.dalredex.woc.google.R.string.gamehelper_unknown_error))) {
			// No resolution could be started, so the flag is cleared and the next failure may try
			// again.
			mResolvingConnectionFailure = false;
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		// Clears the stored game service objects and sets the status to -1 before reporting the
		// new sign-in.
		Datamanager.getInstance().setGameServiceObjects(null);
		Datamanager.getInstance().setGameServiceStatus(-1);

		Message msg = new Message();
		msg.what = DataConstants.HANDLER_GS_ON_LOCAL_PLAYER_AUTHENTICATION_CHANGED;
		boolean isAuthenticated = true;
		String playerID = "";
		String userName = "";
		if (mGoogleApiClient != null) {
			// The report, with the player id and display name, and the achievement load are sent
			// only when Games returns a current player. Otherwise the engine hears nothing.
			if (Games.Players.getCurrentPlayer(mGoogleApiClient) != null) {
				playerID = Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId();
				userName = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
				Object[] objs = { isAuthenticated, playerID, userName };
				msg.obj = objs;
				handler.sendMessage(msg);
				Message msg2 = new Message();
				msg2.what = DataConstants.HANDLER_GS_ACHIEVEMENTS_LOAD;
				handler.sendMessage(msg2);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * These are implemented in the native library. onCreate guards the two flag queries against
	 * the library not being loaded yet, and the others assume it is.
	 */
	private static native int nativeGetIngPurchased();
	private static native String nativeGetLogBaseURL();
	private static native String nativeGetPostData();
	private static native String nativeGetPublicKey();
	private static native String nativeGetSessionLoggingURL();
	private static native boolean nativeIsDEGUG();
	private static native boolean nativeIsSERVICEBUILD();
	private static native void nativeSetIapResultCode(int value);
	private static native void nativeSetIngPurchased(int value);
	private static native void nativeSetPaths(String apkPath);

	/**
	 * Receives the result of launchPurchaseFlow. Failures go to native code or become a code 25
	 * text, depending on who started the purchase. Success hands the response code to native code
	 * and reads the inventory again.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			int eCode = result.getResponse();

			// When native code started the purchase (nativeGetIngPurchased returns 1), only the
			// response code is passed back. Otherwise a message is chosen here.
			if (result.isFailure()) {
				// purchase error handling.
				if(nativeGetIngPurchased() == 1) { //Native
					nativeSetIapResultCode(eCode);
				} else { //Java
					String msgString;
					// Response codes -1005 and 7 have their own string resources, and every other
					// failure gets the general text. Example: code 3 shows the general message
					// followed by "(eCode=3)".
					switch (eCode) {
						case -1005: {
							msgString = getResources().getString(com.dalredex.woc.google.R.string.tEcodeIap_error_M1005);
						} break;

						case 7: {
							msgString = getResources().getString(com.dalredex.woc.google.R.string.tEcodeIap_error_7);
						} break;

						default: {
							msgString = getResources().getString(com.dalredex.woc.google.R.string.iap_error_message);
						} break;
					}

					msgString += "\n(eCode=" + result.getResponse() + ")";

					Message msg = new Message();
					msg.what = 25;
					msg.obj = msgString;
					handler.sendMessage(msg);
				}

				return;
			} else {
				nativeSetIapResultCode(eCode);

				String account = Datamanager.getInstance().getAccount();
				String zone = Datamanager.getInstance().getZone();
				// The zone must be numeric text, as iapQueryInventory stored it, because it is
				// parsed back into an int.
				iapQueryInventory(account, Integer.valueOf(zone));
			}
		}
	};

	/**
	 * After a batch consume both lists are emptied, whatever the individual results were.
	 */
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			//모든 List 배열을 클리어 한다.
			Datamanager.getInstance().setPurchasesClear();
			Datamanager.getInstance().setConsumeListClear();
		}
	};

	class WebViewClientClass extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean newBrowser = false;
			// minorevent:// 스킴은 외부 브라우저에서 http:// 로 연다.
			if (url.startsWith("minorevent://")) {
				newBrowser = true;
				url = url.replace("minorevent://", "http://");
			}

			if (newBrowser) {
				openURLWithOutAppKill(url);
				return true;
			}

			// Returning true after loading the URL keeps every navigation under this code's
			// control instead of the WebView's default handling.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Page start shows the loading overlay, and finish, load errors and SSL errors hide
			// it. The overlay therefore follows the state of the last page.
			setLoadingProgress(0);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			setLoadingProgress(1);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			setLoadingProgress(0);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The default WebViewClient handling cancels the load, and then the overlay is hidden.
			super.onReceivedSslError(view, handler, error);
			setLoadingProgress(0);
		}
	}

} // Class End.
