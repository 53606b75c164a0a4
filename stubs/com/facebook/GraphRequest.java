// Stand-in for the Facebook SDK's Graph request: no Graph server is reachable, so every request answers a network error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private Bundle parameters;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters != null ? parameters : new Bundle();
	}

	/** Runs the request on the calling thread, then hands the response to the callback too. */
	public GraphResponse executeAndWait() {
		GraphResponse response = new GraphResponse(this, accessToken == null
				? new FacebookRequestError(104, "OAuthException", "An access token is required to request this resource.")
				: new FacebookRequestError(-1, "IOException", "No network connection to the Graph server."));
		if (callback != null)
			callback.onCompleted(response);
		return response;
	}

	/** The callback gets the response on the main thread. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				executeAndWait();
			}
		});
	}

	@Override
	public String toString() {
		return "{Request: " + httpMethod + " " + graphPath + ", parameters: " + parameters + "}";
	}
}
