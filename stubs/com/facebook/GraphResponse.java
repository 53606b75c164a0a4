// Stand-in for the Facebook SDK's Graph response: the answer's JSON, or for an error no JSON and the error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
	private final GraphRequest request;
	private final FacebookRequestError error;
	private final JSONObject jsonObject;

	GraphResponse(GraphRequest request, JSONObject answer, FacebookRequestError error) {
		this.request = request;
		this.error = error;
		jsonObject = answer;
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
