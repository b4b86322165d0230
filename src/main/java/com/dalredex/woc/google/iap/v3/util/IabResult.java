package com.dalredex.woc.google.iap.v3.util;

/**
 * Outcome of a billing operation: a response code of the billing service (0 is success) or one of
 * IabHelper's own negative codes.
 */
public class IabResult {

	private final int mResponse;

	IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
