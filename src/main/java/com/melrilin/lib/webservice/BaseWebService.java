/*
 * Sends SOAP 1.1 requests to one endpoint through ksoap2 and returns the reply, or null when any
 * step throws. Callers fill a Params list of string pairs, which is copied into the request in
 * insertion order. The SOAP action is the namespace followed by the method name. callMethod
 * returns the envelope's parsed response value. callMethodEx sends untyped properties without
 * adornments, waits up to MSG_TIMEOUT, and returns the whole body object.
 */
package com.melrilin.lib.webservice;

import com.melrilin.lib.applib.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BaseWebService {
	/**
	 * Timeout in milliseconds (60 seconds), passed to the transport only by callMethodEx.
	 */
	private final static int MSG_TIMEOUT = 60000;
	
	protected String namespace;
	protected String url;
	
	/**
	 * Parallel lists keep insertion order and allow duplicate keys.
	 */
	public class Params {
		protected List<String> keys = new ArrayList<String>();
		protected List<String> values = new ArrayList<String>();
		
		public void add(String key, String value) {
			keys.add(key);
			values.add(value);
		}
		
		public String getKey(int idx) {
			return keys.get(idx);
		}
		
		public String getValue(int idx) {
			return values.get(idx);
		}
		
		/**
		 * Linear search that returns the value of the first matching key, or an empty string when
		 * the key is absent. For example, after add("a","1") and add("a","2"), getValue("a") gives
		 * "1". A null key throws NullPointerException.
		 */
		public String getValue(String key) {
			String value = "";
			
			int num = size();
			for (int i = 0; i < num; i++) {
				if (key.equals(keys.get(i))) {
					value = values.get(i);
					break;
				}
			}
			
			return value;
		}
		
		public int size() {
			// The smaller length is used, so indices stay valid in both lists even if they ever
			// differ in length.
			return Math.min(keys.size(), values.size());
		}
	}

	public BaseWebService(String namespace, String url) {
		this.namespace = namespace;
		this.url = url;
	}
	
	public Object callMethod(String methodName, Params params) {
		Object response = null;
		// Plain concatenation, so the namespace must already end with whatever separator the
		// server expects: "ns/" plus "login" gives "ns/login".
		String soapAction = namespace + methodName;
		
		try {
			SoapObject request = new SoapObject(namespace, methodName);
			
			//add params
			if (params != null) {
				int num = params.size();
				for (int i = 0; i < num; i++) {
					request.addProperty(params.getKey(i), params.getValue(i));
				}
			}
						
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(request);
			
			HttpTransportSE transport = new HttpTransportSE(url);
			// Network or HTTP failures end in the catch, which logs the error and leaves response
			// null.
			transport.call(soapAction, soapEnvelope);
			
			response = soapEnvelope.getResponse();
		} catch (Exception ex) {
			LogUtils.logError("Error when get data from webservice", ex);
		}
		
		return response;
	}
	
	public Object callMethodEx(String methodName, Params params) {
		Object response = null;
		String soapAction = namespace + methodName;
		
		try {
			SoapObject request = new SoapObject(namespace, methodName);
			
			//add params
			if (params != null) {
				int num = params.size();
				for (int i = 0; i < num; i++) {
					request.addProperty(params.getKey(i), params.getValue(i));
				}
			}
						
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.implicitTypes = true;
			soapEnvelope.setAddAdornments(false);
			soapEnvelope.setOutputSoapObject(request);
						
			HttpTransportSE transport = new HttpTransportSE(url, MSG_TIMEOUT);
			transport.call(soapAction, soapEnvelope);
			
			// bodyIn is returned as is and may be a SoapObject or a SoapFault, which the caller
			// must tell apart.
			response = soapEnvelope.bodyIn;
		} catch (Exception ex) {
			LogUtils.logError("Error when get data from webservice", ex);
		}
		
		return response;
	}
}
