package com.melrilin.lib.applib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a link over HttpURLConnection into memory or into a file, reporting progress to an
 * optional listener.
 */
public class HTTPDownloader {
	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_CONNECTION_ERROR = 1;
	public static final int STATUS_SERVER_ERROR = 2;
	public static final int STATUS_FILE_ERROR = 3;

	public static final int CONNECT_TIMEOUT = 15000;
	public static final int READ_TIMEOUT = 30000;
	private static final int BUFFER_SIZE = 8192;

	/**
	 * Called on the downloading thread.
	 */
	public interface HTTPDownloaderListener {
		/**
		 * fileSize is the Content-Length, or -1 when the server doesn't send it.
		 */
		void onDownloadStarted(long fileSize);

		/**
		 * downloadedSize is the byte count so far.
		 */
		void onDownloading(long downloadedSize);

		/**
		 * status is STATUS_SUCCESS or one of the error codes.
		 */
		void onDownloadCompleted(int status);
	}

	/**
	 * The whole body of a 200 answer, or null on any error.
	 */
	public ByteArrayOutputStream downloadData(String link, HTTPDownloaderListener listener) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int status = complete(listener, download(link, out, listener));
		return (status == STATUS_SUCCESS) ? out : null;
	}

	/**
	 * Saves the body to filePath through a temporary file renamed at the end, so a failed download
	 * leaves no partial file. Returns STATUS_SUCCESS (0) or an error code.
	 */
	public int downloadData(String link, String filePath, HTTPDownloaderListener listener) {
		File file = new File(filePath);
		File tmpFile = new File(filePath + ".tmp");
		OutputStream out = null;
		int status;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.isDirectory()) parent.mkdirs();
			out = new FileOutputStream(tmpFile);
		} catch (Exception ex) {
			LogUtils.logError("Unable to create file '" + tmpFile + "'", ex);
			return complete(listener, STATUS_FILE_ERROR);
		}

		status = download(link, out, listener);
		try {
			out.close();
		} catch (Exception ex) {
			if (status == STATUS_SUCCESS) status = STATUS_FILE_ERROR;
		}
		if (status == STATUS_SUCCESS) {
			file.delete();
			if (!tmpFile.renameTo(file)) status = STATUS_FILE_ERROR;
		}
		if (status != STATUS_SUCCESS) tmpFile.delete();
		return complete(listener, status);
	}

	// ////////////////////////////////////////////////////////////////////////
	// Private

	private int download(String link, OutputStream out, HTTPDownloaderListener listener) {
		HttpURLConnection conn = null;
		InputStream in = null;
		int status = STATUS_SUCCESS;
		try {
			conn = (HttpURLConnection) new URL(link).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.logError("Server answered " + conn.getResponseCode() + " for '" + link + "'");
				status = STATUS_SERVER_ERROR;
			} else {
				if (listener != null) listener.onDownloadStarted(conn.getContentLength());
				in = conn.getInputStream();
				byte[] buffer = new byte[BUFFER_SIZE];
				long total = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					try {
						out.write(buffer, 0, len);
					} catch (Exception ex) {
						LogUtils.logError("Unable to write data of '" + link + "'", ex);
						status = STATUS_FILE_ERROR;
						break;
					}
					total += len;
					if (listener != null) listener.onDownloading(total);
				}
			}
		} catch (Exception ex) {
			LogUtils.logError("Unable to download '" + link + "'", ex);
			status = STATUS_CONNECTION_ERROR;
		} finally {
			if (in != null) try { in.close(); } catch (Exception ex) { }
			if (conn != null) conn.disconnect();
		}
		return status;
	}

	private int complete(HTTPDownloaderListener listener, int status) {
		if (listener != null) listener.onDownloadCompleted(status);
		return status;
	}
}
