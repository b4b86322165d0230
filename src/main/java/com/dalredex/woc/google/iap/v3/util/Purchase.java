/*
 * Parses one purchase's JSON with JSONObject, keeping the order ID, product ID, purchase time,
 * payload and purchase token, plus the raw text for passing on. The item type and signature
 * arguments are not stored.
 */
package com.dalredex.woc.google.iap.v3.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it, read from its purchase data (JSON).
 */
public class Purchase {

	private final String mOrderId;
	private final String mSku;
	private final long mPurchaseTime;
	private final String mDeveloperPayload;
	private final String mToken;
	private final String mOriginalJson;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		// Text that is not a JSON object throws JSONException; missing fields read as "" or 0
		// through opt*, so IabHelper.consume reports an empty token as -1007.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mOriginalJson = jsonPurchaseInfo;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	/** Milliseconds since the epoch. */
	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}
}
