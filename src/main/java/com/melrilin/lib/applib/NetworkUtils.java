/*
 * Static helpers that fetch text from a URL and check connectivity. The downloadString and
 * downloadJSON overloads use HttpURLConnection, write an optional request body, and read the reply
 * line by line through inputStreamToString; any exception is logged and turned into a null result.
 * readDataFromServer and readDataFromServerEx use the Apache HttpClient with the shared timeout,
 * ask for gzip, and return an empty string rather than null on failure. downloadData hands the
 * work to HTTPDownloader and decodes its bytes as UTF-8. The public static fields are mutable and
 * are read on every call, so changing them affects all later requests.
 */
package com.melrilin.lib.applib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class NetworkUtils {
	/**
	 * ENCODING = UTF-8
	 */
	public static String ENCODING = "UTF-8";

	/**
	 * Used as both the connect timeout and the socket read timeout by the HttpClient readers, in
	 * milliseconds: 1 * 60000 gives one minute.
	 */
	public static int NETWORK_CONNECTION_TIMEOUT = 1 * 60000;
	/**
	 * Buffer size in chars for the BufferedReader in both readDataFromServer methods: 1024 * 10 =
	 * 10240.
	 */
	public static int BUFFER_READER_SIZE = 1024 * 10;

	/**
	 * Download String tu dia chi remoteUrl
	 * 
	 * @param remoteUrl
	 * @param postData
	 *            = null : phuong thuc GET <br>
	 *            = string : phuong thuc POST
	 */
	public static String downloadString(URL remoteUrl, String postData) {
		// A null return means an exception occurred; a reply with an empty body gives an empty
		// string instead.
		String resData = null;

		try {
			HttpURLConnection urlConn = (HttpURLConnection) remoteUrl.openConnection();
			urlConn.setRequestMethod("GET");

			PrintWriter writer = null;

			// HttpURLConnection switches a GET to POST when the output stream is requested, so a
			// non-null postData is what makes this a POST despite the method set above.
			if (postData != null) {
				urlConn.setDoOutput(true);
				writer = new PrintWriter(urlConn.getOutputStream());
				writer.write(postData);
				// The body is written and its stream closed here, before connect() and before any
				// response is read.
				writer.close();
				urlConn.getOutputStream().close();
			}

			urlConn.connect();
			try {
				// Lay response tu server
				LogUtils.logError("errorCode = " + urlConn.getResponseCode());
				// For a status of 400 or above getInputStream throws, so the outer catch logs the
				// failure and the method returns null; the status line above is only logged.
				resData = inputStreamToString(urlConn.getInputStream());

				// Dong ket noi
			} finally {
				// Releases the response streams whether or not reading succeeded.
				if (urlConn.getInputStream() != null) {
					urlConn.getInputStream().close();
				}

				if (urlConn.getErrorStream() != null) {
					urlConn.getErrorStream().close();
				}

				if (writer != null) {
					writer.close();
				}
			}
		} catch (Exception ex) {
			resData = null;
			LogUtils.logError("Khong the download du lieu tu dia chi: '" + remoteUrl.toString() + "'", ex);
		}

		return resData;
	}

	/**
	 * Follows the same flow as the two-argument overload, but first copies every entry of headers
	 * onto the request as a request property; a null map adds no headers. Request properties must
	 * be set before connect(), which is why this loop runs first.
	 */
	public static String downloadString(URL remoteUrl, Map<String, String> headers, String postData) {
		String resData = null;

		try {
			HttpURLConnection urlConn = (HttpURLConnection) remoteUrl.openConnection();

			if (headers != null) {
				Iterator<String> keyIter = headers.keySet().iterator();
				String key;

				while (keyIter.hasNext()) {
					key = keyIter.next();
					urlConn.setRequestProperty(key, headers.get(key));
				}
			}

			urlConn.setRequestMethod("GET");
			PrintWriter writer = null;

			if (postData != null) {
				urlConn.setDoOutput(true);
				writer = new PrintWriter(urlConn.getOutputStream());
				writer.write(postData);
				writer.close();
				urlConn.getOutputStream().close();
			}

			urlConn.connect();
			try {
				// Lay response tu server
				LogUtils.logError("errorCode = " + urlConn.getResponseCode());
				resData = inputStreamToString(urlConn.getInputStream());

				// Dong ket noi
			} finally {
				if (urlConn.getInputStream() != null) {
					urlConn.getInputStream().close();
				}

				if (urlConn.getErrorStream() != null) {
					urlConn.getErrorStream().close();
				}
				if (writer != null) {
					writer.close();
				}
			}
		} catch (Exception ex) {
			resData = null;
			LogUtils.logError("Khong the download du lieu tu dia chi: '" + remoteUrl.toString() + "'", ex);
		}

		return resData;
	}

	/**
	 * Download String tu dia chi remoteUrl (phuong thuc GET)
	 * 
	 * @param remoteUrl
	 */
	public static String downloadString(URL remoteUrl) {
		// Passing a null body keeps the request as GET.
		return downloadString(remoteUrl, null);
	}

	/**
	 * Download JSON object tu dia chi remoteUrl
	 * 
	 * @param remoteUrl
	 * @param postData
	 *            = null : phuong thuc GET <br>
	 *            = string : phuong thuc POST
	 */
	protected static JSONObject downloadJSON(URL remoteUrl, String postData) {
		JSONObject jsonMessage = null;

		try {
			HttpURLConnection urlConn = (HttpURLConnection) remoteUrl.openConnection();
			urlConn.setRequestMethod("GET");

			PrintWriter writer = null;

			if (postData != null) {
				urlConn.setDoOutput(true);
				writer = new PrintWriter(urlConn.getOutputStream());
				writer.write(postData);
				writer.close();
				urlConn.getOutputStream().close();
			}

			urlConn.connect();
			try {
				// Lay response tu server
				String resData = inputStreamToString(urlConn.getInputStream());
				// The reply must be a single JSON object; a JSON array or invalid text makes the
				// constructor throw, and the method then returns null.
				jsonMessage = new JSONObject(resData);

				// Dong ket noi
			} finally {
				if (urlConn.getInputStream() != null) {
					urlConn.getInputStream().close();
				}

				if (urlConn.getErrorStream() != null) {
					urlConn.getErrorStream().close();
				}

				if (writer != null) {
					writer.close();
				}
			}
		} catch (Exception ex) {
			jsonMessage = null;
			LogUtils.logError("Khong the download du lieu tu dia chi: '" + remoteUrl.toString() + "'", ex);
		}

		return jsonMessage;
	}

	/**
	 * Download JSON tu dia chi remoteUrl (phuong thuc GET)
	 * 
	 * @param remoteUrl
	 */
	public static JSONObject downloadJSON(URL remoteUrl) {
		return downloadJSON(remoteUrl, null);
	}

	/**
	 * Convert một InputStream thành chuỗi
	 * 
	 * @param is
	 *            InputStream cần convert
	 * @return Chuỗi đọc được từ InputStream
	 * @throws Exception
	 */
	private static String inputStreamToString(InputStream is) throws Exception {
		StringBuilder outputBuilder = new StringBuilder();
		// A null stream yields an empty string rather than an error.
		if (is != null) {
			try {
				// tạo reader để đọc inputstream
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, ENCODING));
				// duyệt từng dòng và thêm vào chuỗi kết quả
				String string;
				while ((string = reader.readLine()) != null) {
					// readLine strips each line terminator, so '\n' is appended after every line:
					// a body of 'a\r\nb' comes back as 'a\nb\n'.
					outputBuilder.append(string).append('\n');
				}

			} catch (Exception ex) {
				// Read errors are rethrown with the cause attached, so the callers' catch blocks
				// log the underlying exception.
				throw new Exception("Khong the doc duoc du lieu!", ex);
			}
		}
		return outputBuilder.toString();
	}

	/**
	 * Fetches link by GET through Apache HttpClient with a one-minute connect and read timeout. A
	 * status other than 200, or any exception, is logged and gives an empty string.
	 */
	public static String readDataFromServer(String link) {
		String data = "";
		StringBuilder builder = new StringBuilder();

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, NETWORK_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, NETWORK_CONNECTION_TIMEOUT);

		HttpClient client = new DefaultHttpClient(httpParameters);

		HttpGet httpGet = new HttpGet(link);
		// Asks for compressed content; only gzip is decoded below, and it is detected from the
		// Content-Encoding header.
		httpGet.setHeader("Accept-Encoding", "gzip,deflate");

		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int status = statusLine.getStatusCode();
			System.out.println("status: " + status);
			if (status == HttpStatus.SC_OK) {
				// Read gzip response
				boolean gzip_response = false;
				Header[] header = response.getHeaders("Content-Encoding");
				if (header != null && header.length > 0) {
					for (int i = 0; i < header.length; i++) {
						String str = header[i].getValue();
						// Any Content-Encoding value that contains 'gzip' turns on decompression,
						// so 'x-gzip' also matches.
						if (str.indexOf("gzip") >= 0) {
							gzip_response = true;
							break;
						}
					}
				}
				// simple read
				InputStream content;
				BufferedReader reader;
				HttpEntity httpEntity = response.getEntity();

				content = httpEntity.getContent();
				if (gzip_response) {
					GZIPInputStream gzip_content = new GZIPInputStream(content);
					InputStreamReader in = new InputStreamReader(gzip_content);
					reader = new BufferedReader(in, BUFFER_READER_SIZE);
				} else {
					// No charset is given, so the platform default decodes the text, unlike
					// inputStreamToString, which uses ENCODING.
					InputStreamReader in = new InputStreamReader(content);
					reader = new BufferedReader(in, BUFFER_READER_SIZE);
				}

				while ((data = reader.readLine()) != null) {
					// Lines are appended without separators, so a body of 'a\nb' is returned as
					// 'ab'.
					builder.append(data);
				}
			} else {
				LogUtils.logError("Server response error with link = '" + link + "'");
			}

		} catch (ConnectTimeoutException e) {
			// The connect timeout is caught before the general Exception so it gets its own log
			// message; both paths return whatever builder already holds.
			LogUtils.logError("Exception time out with link = '" + link + "'", e);
		} catch (Exception e) {
			LogUtils.logError("Unable to read data at '" + link + "'", e);
		}
		return builder.toString();
	}

	/**
	 * Same as readDataFromServer, but it first sets the JVM-wide property that turns off the SNI
	 * extension, which stays set for the whole process. It also registers an SSLSocketFactory for
	 * https on port 443, built from a KeyStore of the default type. Any error while building that
	 * factory is swallowed, and the client keeps its default scheme.
	 */
	public static String readDataFromServerEx(String link) {
		System.setProperty("jsse.enableSNIExtension", "false");
		String data = "";
		StringBuilder builder = new StringBuilder();

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, NETWORK_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, NETWORK_CONNECTION_TIMEOUT);

		HttpClient client = new DefaultHttpClient(httpParameters);

		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			SSLSocketFactory sf = new SSLSocketFactory(trustStore);
			Scheme sch = new Scheme("https", sf, 443);
			client.getConnectionManager().getSchemeRegistry().register(sch);
		} catch (Exception e) {

		}

		HttpGet httpGet = new HttpGet(link);
		httpGet.setHeader("Accept-Encoding", "gzip,deflate");

		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int status = statusLine.getStatusCode();
			System.out.println("status: " + status);
			if (status == HttpStatus.SC_OK) {
				// Read gzip response
				boolean gzip_response = false;
				Header[] header = response.getHeaders("Content-Encoding");
				if (header != null && header.length > 0) {
					for (int i = 0; i < header.length; i++) {
						String str = header[i].getValue();
						if (str.indexOf("gzip") >= 0) {
							gzip_response = true;
							break;
						}
					}
				}
				// simple read
				InputStream content;
				BufferedReader reader;
				HttpEntity httpEntity = response.getEntity();

				content = httpEntity.getContent();
				if (gzip_response) {
					GZIPInputStream gzip_content = new GZIPInputStream(content);
					InputStreamReader in = new InputStreamReader(gzip_content);
					reader = new BufferedReader(in, BUFFER_READER_SIZE);
				} else {
					InputStreamReader in = new InputStreamReader(content);
					reader = new BufferedReader(in, BUFFER_READER_SIZE);
				}

				while ((data = reader.readLine()) != null) {
					builder.append(data);
				}
			} else {
				LogUtils.logError("Server response error with link = '" + link + "'");
			}

		} catch (ConnectTimeoutException e) {
			LogUtils.logError("Exception time out with link = '" + link + "'", e);
		} catch (Exception e) {
			LogUtils.logError("Unable to read data at '" + link + "'", e);
		}
		return builder.toString();
	}

	/**
	 * Returns null if HTTPDownloader returns no stream or throws; otherwise all bytes are decoded
	 * as UTF-8.
	 */
	public static String downloadData(String link) {
		String result = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new HTTPDownloader().downloadData(link, null);
			if (byteArrayOutputStream == null)
				return result;
			result = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
			try {
				// Closing a ByteArrayOutputStream has no effect, so any exception from it is
				// ignored.
				byteArrayOutputStream.close();
			} catch (Exception e1) {
			}
		} catch (Exception e2) {
			LogUtils.logError("Error when downloading data from link '" + link + "'", e2);
		}

		return result;
	}

	/**
	 * True only when an active network exists and its state prints as CONNECTED. When no network
	 * is active the NetworkInfo is null, which throws inside the try and yields false, as does any
	 * other failure.
	 */
	public static boolean hasNetworkConnection(Context c) {
		boolean network = false;
		try {
			ConnectivityManager cMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cMgr.getActiveNetworkInfo();
			if (netInfo.getState().toString().equals("CONNECTED"))
				network = true;
			else
				network = false;
		} catch (Exception ee) {
			network = false;
		}
		return network;
	}
}
