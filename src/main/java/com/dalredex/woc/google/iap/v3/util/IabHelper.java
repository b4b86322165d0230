/*
 * Talks to the store app's in-app billing service through a bound interface. startSetup's
 * connection callback stores the binder in mService, and each later call copies that field into a
 * local and treats null as billing unavailable. A purchase starts in launchPurchaseFlow, which
 * saves the request code, payload and listener. It finishes in handleActivityResult, which must be
 * fed the activity's result; that method verifies the signature, posts the outcome to the
 * Datamanager handler and calls the listener. Owned purchases, consumption and item details go
 * through the same service. IabResult carries both the service's codes and the helper's negative
 * ones, and dispose unbinds and clears the shared state.
 */
package com.dalredex.woc.google.iap.v3.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.dalredex.woc.google.datamanager.Datamanager;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

/**
 * Client of the store app's in-app billing service (version 3): binds the service, starts a purchase
 * and reads its result, hands the owned purchases on for verification, consumes purchases and reads
 * item details. A purchase counts only when the store's signature of it verifies with the game's
 * public key.
 */
public class IabHelper {

	/**
	 * Codes as the billing service returns them; 0 is the one success, and IabResult.isSuccess
	 * tests against it.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * The helper's own failure codes, kept negative so they stay apart from the service's
	 * non-negative codes.
	 */
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	static final int IABHELPER_MISSING_TOKEN = -1007;

	/**
	 * Billing API version passed on every service call; setup asks isBillingSupported for this
	 * version.
	 */
	private static final int API_VERSION = 3;
	/**
	 * One-time in-app products only: buying, reading owned purchases and consuming all use this
	 * type, while querySkuDetails takes its type from the caller.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Keys of the billing protocol's bundles and intents; a key the service did not set reads as
	 * the default, and a missing RESPONSE_CODE counts as 0 in getResponseCode and
	 * handleActivityResult.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String BUY_INTENT = "BUY_INTENT";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
	private static final String DETAILS_LIST = "DETAILS_LIST";

	/** Cocos2dxActivity's HANDLER_SEND_PURCHASED_RESULT: reports a purchase result to the verify URL 3. */
	private static final int HANDLER_SEND_PURCHASED_RESULT = 28;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper whichever thread builds the helper, so consumeAsync results always
	 * land on the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * True only after the service connected and reported in-app billing supported at version 3;
	 * dispose resets it.
	 */
	private boolean mSetupDone = false;
	/**
	 * Volatile because the main thread sets it in the connection callbacks while the consumeAsync
	 * worker reads it; each reader copies it into a local once, so the null check and the call use
	 * the same binder.
	 */
	private volatile IInAppBillingService mService;
	/**
	 * Kept so dispose can unbind; null when no bind was made or it was refused.
	 */
	private ServiceConnection mServiceConn;

	/**
	 * State of the one purchase flow in progress, set by launchPurchaseFlow and read once by
	 * handleActivityResult; a second launch before the result arrives overwrites it.
	 */
	private int mRequestCode;
	private String mPayload;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is used for binding and package lookups, so the helper holds no
		// reference to the activity passed in.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the billing service; the listener hears whether in-app billing can be used. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The explicit package makes this an explicit intent; Android 5.0 and later reject
		// bindService with an implicit service intent.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Runs on the main thread after a successful bind. It can run again if the service
				// reconnects after a disconnect, and then the listener hears a new result.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// A RemoteException is recorded as -1001, which leaves mSetupDone false.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				logDebug("setup finished: response " + response);
				listener.onIabSetupFinished(new IabResult(response));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Later calls see null and report billing unavailable; mSetupDone keeps its value.
				mService = null;
			}
		};

		// When no service resolves or the bind is refused, the listener hears 3 (billing
		// unavailable) synchronously, inside startSetup, and no connection callback follows.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			logDebug("no billing service");
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
		}
	}

	/**
	 * Stays true after a service disconnect; only dispose clears it.
	 */
	public boolean ismSetupDone() {
		return mSetupDone;
	}

	/**
	 * Asks the service for a buy intent for sku and starts it for result with requestCode; the result
	 * comes back through handleActivityResult. A failure before the flow starts goes to the listener.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		int response;
		try {
			// Read the volatile field once so a disconnect cannot swap the binder between the
			// check and the call.
			IInAppBillingService service = mService;
			if (service == null) {
				response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
			} else {
				Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
				// A null bundle becomes -1002, and a bundle without RESPONSE_CODE counts as 0.
				response = getResponseCode(buyIntentBundle);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
					// The flow state is saved only when the service returned OK, so a failed
					// getBuyIntent leaves an earlier pending flow alone; it is saved before the UI
					// starts so handleActivityResult can match requestCode.
					mRequestCode = requestCode;
					mPayload = extraData;
					mPurchaseListener = listener;
					logDebug("launching buy intent for " + sku + ", request code " + requestCode);
					// The store's UI answers through act's onActivityResult, which must pass the
					// result on to handleActivityResult.
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
			}
		} catch (SendIntentException e) {
			// The listener was already stored; clearing it stops handleActivityResult from
			// reporting a flow that never started, while the call below reports the failure.
			mPurchaseListener = null;
			response = IABHELPER_SEND_INTENT_FAILED;
		} catch (RemoteException e) {
			response = IABHELPER_REMOTE_EXCEPTION;
		}
		// Every failure path ends here with the listener getting a null purchase: no service gives
		// 3, then a non-zero service response, -1004 or -1001.
		logDebug("purchase of " + sku + " not started: response " + response);
		listener.onIabPurchaseFinished(new IabResult(response), null);
	}

	/**
	 * Reads the result of the purchase flow started by launchPurchaseFlow, reports it to the verify
	 * URL 3 and to the purchase listener. Returns false when the result is not one for that flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one that arrives when no flow is pending, is left
		// to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any work, so a repeated result with the same code is ignored.
		mPurchaseListener = null;

		// A missing intent or extra counts as response 0, so the checks below decide on resultCode
		// first.
		int responseCode = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		IabResult result;
		Purchase purchase = null;
		// The order of the checks matters. The activity result comes first (cancel gives -1005,
		// any other non-OK gives -1006), then a missing intent (-1002), then the service code, and
		// only then are the data parsed and verified. Example: RESULT_OK with RESPONSE_CODE 1
		// gives result 1 and no purchase.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED);
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE);
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE);
		} else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(responseCode);
		} else {
			String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);
			try {
				// Null purchase data takes the same -1002 path as unparseable JSON.
				if (purchaseData == null) {
					throw new JSONException("no purchase data");
				}
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
				// The purchase is built before verification, so the listener also receives it when
				// the result is -1003; callers must check the result, not only for a non-null
				// purchase.
				result = new IabResult(verifySignature(purchaseData, dataSignature) ? BILLING_RESPONSE_RESULT_OK : IABHELPER_VERIFICATION_FAILED);
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE);
			}
		}
		logDebug("purchase result: activity " + resultCode + ", response " + responseCode + ", result " + result.getResponse());

		// Success and failure alike post the payload of the last launch, the activity result, the
		// service response and the final code, in that order, before the listener runs.
		Message msg = new Message();
		msg.what = HANDLER_SEND_PURCHASED_RESULT;
		msg.obj = new Object[] { mPayload, resultCode, responseCode, result.getResponse() };
		Datamanager.getInstance().getHandler().sendMessage(msg);

		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Reads the purchases the user owns and hands the signature and purchase data of each one whose
	 * signature verifies on to Cocos2dxActivity.verifyPurchase2. eCode is the game's code for why it asked.
	 */
	public void getSignatureAndPurchaseDataEx(int eCode) throws RemoteException, JSONException {
		IInAppBillingService service = mService;
		if (service == null) {
			return;
		}
		// Pages through the owned purchases: each page may carry a continuation token, and the
		// loop ends when it is null or empty. A non-zero response on any page ends the read, after
		// earlier pages were already handed on.
		String continueToken = null;
		do {
			Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				logDebug("owned purchases not read: response " + response + " (eCode=" + eCode + ")");
				return;
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
			// Data and signatures are paired by index. A purchase whose signature fails is logged
			// and skipped, while malformed JSON makes the Purchase constructor throw, which ends
			// the read and reaches the caller.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i));
				logDebug("owned " + purchase.getSku() + ", order " + purchase.getOrderId() + " (eCode=" + eCode + ")");
				if (!verifySignature(purchaseDataList.get(i), signatureList.get(i))) {
					logDebug("signature of order " + purchase.getOrderId() + " does not verify");
					continue;
				}
				Cocos2dxActivity.verifyPurchase2(signatureList.get(i), purchaseDataList.get(i));
			}
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
	}

	/** Consumes the purchases on a worker thread; the listener hears the results on the main thread. */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		// A new thread per call runs the blocking consumes one after another; results has one
		// entry per purchase, in the same order.
		new Thread(new Runnable() {
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	/**
	 * Never throws. It returns 3 when the service is gone, -1007 for an empty token, -1001 on a
	 * remote failure, and otherwise the service's code, where 0 means consumed.
	 */
	private IabResult consume(Purchase purchase) {
		IInAppBillingService service = mService;
		int response;
		if (service == null) {
			response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		} else if (TextUtils.isEmpty(purchase.getToken())) {
			response = IABHELPER_MISSING_TOKEN;
		} else {
			try {
				response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			} catch (RemoteException e) {
				response = IABHELPER_REMOTE_EXCEPTION;
			}
		}
		logDebug("consume of order " + purchase.getOrderId() + ": response " + response);
		return new IabResult(response);
	}

	/** Fills inv with the store's details of skus; returns the service's response code (0 is OK). */
	public int querySkuDetails(String itemType, Inventory inv, List<String> skus) throws RemoteException, JSONException {
		// inv is left untouched when the service is gone; callers go by the returned code.
		IInAppBillingService service = mService;
		if (service == null) {
			return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		}
		Bundle query = new Bundle();
		// Bundle takes an ArrayList, so the caller's list is copied into one.
		query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(skus));
		Bundle skuDetails = service.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
		int response = getResponseCode(skuDetails);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		// A success without a details list counts as -1002. Each entry is stored by its productId
		// and replaces earlier details of that SKU; malformed JSON throws, keeping the entries
		// added before it.
		ArrayList<String> detailsList = skuDetails.getStringArrayList(DETAILS_LIST);
		if (detailsList == null) {
			return IABHELPER_BAD_RESPONSE;
		}
		for (String json : detailsList) {
			inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/** Unbinds the billing service; the helper is not set up any more. */
	public void dispose() {
		// Unbinds only when a connection was registered, because unbinding an unregistered
		// connection throws.
		mSetupDone = false;
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		// With the listener gone, a late activity result makes handleActivityResult return false.
		mPurchaseListener = null;
	}

	/**
	 * Whether signature (Base64) is the store's SHA1withRSA signature of signedData under the game's
	 * public key (Base64, X.509). An empty or malformed key verifies nothing.
	 */
	private boolean verifySignature(String signedData, String signature) {
		// An empty key or signature fails before any crypto work.
		if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The key is decoded and parsed on every call; bad Base64 throws
			// IllegalArgumentException, which is caught below like the crypto errors.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			// The signed bytes are the purchase JSON exactly as received, encoded as UTF-8.
			sig.update(signedData.getBytes(Charset.forName("UTF-8")));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * A null bundle gives -1002, and a missing key gives 0.
	 */
	private static int getResponseCode(Bundle b) {
		return b == null ? IABHELPER_BAD_RESPONSE : b.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
	}

	/**
	 * Logs under the tag IabHelper, only after enableDebugLogging(true).
	 */
	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}
}
