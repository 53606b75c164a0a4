// Stand-in for the Facebook SDK's Graph response: the answer's JSON, or for an error its error body.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
	private final GraphRequest request;
	private final FacebookRequestError error;
	private JSONObject jsonObject;

	GraphResponse(GraphRequest request, JSONObject answer, FacebookRequestError error) {
		this.request = request;
		this.error = error;
		jsonObject = answer;
		if (error != null) {
			try {
				jsonObject = new JSONObject().put("error", new JSONObject().put("code", error.getErrorCode())
						.put("message", error.getErrorMessage()));
			} catch (JSONException e) {
				jsonObject = null;
			}
		}
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response: request: " + request + ", error: " + error + ", json: " + jsonObject + "}";
	}
}
