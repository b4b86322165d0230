// Stand-in for the Facebook Android SDK's GraphResponse (SDK not reachable here): called members only;
// the raw JSON of a Graph API answer, its object, or its error.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {

	private final String rawResponse;
	private final JSONObject jsonObject;
	private final FacebookRequestError error;

	GraphResponse(String rawResponse) {
		this.rawResponse = rawResponse;
		JSONObject object;
		try {
			object = new JSONObject(rawResponse);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		JSONObject errorObject = object.optJSONObject("error");
		this.jsonObject = errorObject == null ? object : null;
		this.error = errorObject == null ? null : new FacebookRequestError(errorObject.optInt("code"));
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
