package com.dalredex.woc.google.iap.v3.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Item details that IabHelper.querySkuDetails fills in, by SKU.
 */
public class Inventory {

	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public Inventory() {
	}

	/** The details of sku, or null when the store gave none. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.mSku, d);
	}
}
