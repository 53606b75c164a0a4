/*
 * Sends a map of string fields as a URL-encoded form POST and reduces the outcome to one integer
 * status code. post builds the form from every map entry and runs it with a new client. Only HTTP
 * 200 with a body equal to "Success", ignoring case, counts as OK. Transport exceptions become a
 * network error, and the status goes with its text to an optional listener and is also returned.
 */
package com.melrilin.lib.applib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HTTPUploader {

	/**
	 * Integer codes that post returns and passes to listeners.
	 */
	public static class HTTPUploaderStatus {
		public final static int OK = 0;
		public final static int UNKNOWN_ERROR = 1;
		public final static int NETWORK_ERROR = 2;
		public final static int SERVER_ERROR = 3;
		public final static int NOT_AUTHORIZED = 4;
		public final static int FUNCTION_NOT_SUPPORTED = 5;
		public final static int DB_ERROR = 6;

		/**
		 * Values outside 0 to 6 match no case and keep the default "Unknown error" text.
		 */
		public static String toString(int value) {
			String ret = "Unknown error";
			switch (value) {
			case OK:
				ret = "Sucessful";
				break;
			case UNKNOWN_ERROR:
				ret = "Unknown error";
				break;
			case NETWORK_ERROR:
				ret = "Network error";
				break;
			case SERVER_ERROR:
				ret = "Server error";
				break;
			case NOT_AUTHORIZED:
				ret = "Not authorized";
				break;
			case FUNCTION_NOT_SUPPORTED:
				ret = "Funtion is not supported";
				break;
			case DB_ERROR:
				ret = "Database error";
				break;
			}
			return ret;
		}
	}

	/**
	 * Called on the thread that ran post, once per call, after the result is fixed.
	 */
	public interface HTTPUploaderListener {
		void onCompleted(int status, String message);
	}

	/**
	 * Blocks the caller for the whole request. A null data map throws NullPointerException at the
	 * key iterator, which is not caught.
	 */
	public int post(String url, HashMap<String, String> data,
			HTTPUploaderListener listener) {

		int result = HTTPUploaderStatus.OK;

		try {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			
			Iterator<String> it_key = data.keySet().iterator();
			
			while (it_key.hasNext()) {
				String key = it_key.next();
				nameValuePairs.add(new BasicNameValuePair(key, data.get(key)));
			}
			
			// Pair order follows the HashMap's iteration order, which is unspecified.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, NetworkUtils.ENCODING));
			HttpResponse response = httpclient.execute(httppost);
			String respcode_str = EntityUtils.toString(response.getEntity());

			// Any status other than 200, such as 201 or 500, gives SERVER_ERROR whatever the body
			// says.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				result = HTTPUploaderStatus.SERVER_ERROR;
			} else {
				int respcode = -99;
				try {
					respcode = Integer.parseInt(respcode_str);
					switch (respcode) {

					}
				} catch (Exception e) {
					LogUtils.logError("Error when parsing status.", e);
				}

				// A body such as "SUCCESS" gives OK; any other text gives SERVER_ERROR.
				if (respcode_str != null
						&& respcode_str.equalsIgnoreCase("Success")) {
					result = HTTPUploaderStatus.OK;
				} else {
					result = HTTPUploaderStatus.SERVER_ERROR;
				}
			}
		} catch (ClientProtocolException e) {
			result = HTTPUploaderStatus.NETWORK_ERROR;
			LogUtils.logError("ClientProtocolException", e);
		} catch (IOException e) {
			result = HTTPUploaderStatus.NETWORK_ERROR;
			LogUtils.logError("IOException", e);
		}

		if (listener != null) {
			listener.onCompleted(result, HTTPUploaderStatus.toString(result));
		}

		return result;
	}
}
