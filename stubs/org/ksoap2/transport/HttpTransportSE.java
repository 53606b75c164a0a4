// Stand-in for ksoap2's HTTP transport: POSTs the SOAP 1.1 request with its SOAPAction and reads the answer into the envelope.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
	private static final int DEFAULT_TIMEOUT = 20000;

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url) {
		this(url, DEFAULT_TIMEOUT);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** A fault answer (HTTP 500) lands in envelope.bodyIn as a SoapFault; a non-SOAP answer throws. */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.createRequestXml().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(request.length);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction != null ? soapAction : "") + "\"");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request);
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null)
				throw new IOException("HTTP " + status + " without a SOAP answer");
			try (InputStream answer = in) {
				envelope.parseResponse(answer);
			} catch (IOException e) {
				throw status >= 400 ? new IOException("HTTP " + status + ": " + e.getMessage(), e) : e;
			}
		} finally {
			connection.disconnect();
		}
	}
}
