// Stand-in for the Facebook SDK's Graph request: answers as a small Graph server would, from the
// data file stubs/facebook/graph.json (one JSON answer per Graph path, "/me" standing for the
// signed-in user's id); no access token answers error 104, a path not in the file a Graph error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphRequest {
	/** System property naming the Graph data file; else stubs/facebook/graph.json in the working directory. */
	private static final String GRAPH_PROPERTY = "facebook.graph";
	private static final String GRAPH_PATH = "stubs/facebook/graph.json";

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
		GraphResponse response;
		if (accessToken == null) {
			response = new GraphResponse(this, null,
					new FacebookRequestError(104, "OAuthException", "An access token is required to request this resource."));
		} else {
			// the signed-in user's own id reads as "me"
			String path = graphPath.replaceFirst("^/" + Pattern.quote(accessToken.getUserId()) + "(?=/|$)",
					Matcher.quoteReplacement("/me"));
			try {
				File file = new File(System.getProperty(GRAPH_PROPERTY, GRAPH_PATH));
				JSONObject answer = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
						.optJSONObject(path);
				response = answer != null ? new GraphResponse(this, answer, null)
						: new GraphResponse(this, null,
								new FacebookRequestError(2500, "OAuthException", "Unknown path components: " + graphPath));
			} catch (Exception e) {
				response = new GraphResponse(this, null,
						new FacebookRequestError(2, "OAuthException", "The Graph data can't be read: " + e));
			}
		}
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
