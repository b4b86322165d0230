package com.dalredex.woc.google.iap.v3.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one item, read from the JSON the billing service gives for it.
 */
public class SkuDetails {

	final String mSku;
	private final String mPrice;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	/** The price formatted by the store, currency included. */
	public String getPrice() {
		return mPrice;
	}
}
