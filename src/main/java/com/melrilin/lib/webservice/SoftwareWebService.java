/*
 * Signed SOAP session client that logs in with credentials from string resources, keeps the
 * returned token, and uses it for device updates and logout. Each call fills Params and joins
 * selected values with "#". It signs that string with the app's RSA private key, appends the
 * signature, and sends the request through callMethodEx. The reply is turned into a WSResponse,
 * kept in response for getResponseError and getResponseDescription. Keys, user name and decrypted
 * password are loaded once into static fields shared by all instances. logout and updateDevice
 * need a prior successful login, and login first logs out any session it holds.
 */
package com.melrilin.lib.webservice;

import android.content.Context;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.applib.LogUtils;
import com.melrilin.lib.security.RSAUtils;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class SoftwareWebService extends BaseWebService {
	/**
	 * Holds a reply's error code and description, plus every other reply property as a string.
	 * ERROR_UNKNOWN, ERROR_NO_RESPONSE and ERROR_RESPONSE_INVALID_FORMAT are also assigned by the
	 * outer class itself. As an inner class, each instance is tied to a SoftwareWebService.
	 */
	public class WSResponse {
		//
		//	Error constants
		//
		
		public static final int ERROR_OK = 0;
		public static final int ERROR_INVALID_INPUT = 1;
		public static final int ERROR_INVALID_ACCOUNT = 2;
		public static final int ERROR_INVALID_SIGNATURE = 3;
		public static final int ERROR_INVALID_TOKEN = 4;
		public static final int ERROR_INVALID_DEVICE = 5;
		public static final int ERROR_TOKEN_EXPIRED = 6;
		public static final int ERROR_UNKNOWN = 999;
		public static final int ERROR_NO_RESPONSE = 1000;
		public static final int ERROR_RESPONSE_INVALID_FORMAT = 1001;
		
		private int error;
		private String description;
		private java.util.HashMap<String, String> datas;
		
		public int getError() {
			return this.error;
		}
		
		public void setError(int error) {
			this.error = error;
		}
		
		public String getDescription() {
			return this.description;
		}
		
		public void setDescription(String description) {
			this.description = description;
		}
		
		public java.util.HashMap<String, String> getDatas() {
			return this.datas;
		}
		
		public void setDatas(java.util.HashMap<String, String> datas) {
			this.datas = datas;
		}
		
		public void addData(String key, String value) {
			// The map is created on the first addData, so getDatas returns null for a reply with
			// no extra properties. A repeated key keeps its last value.
			if (this.datas == null) {
				this.datas = new java.util.HashMap<String, String>();
			}
			
			this.datas.put(key, value);
		}
		
		public String getData(String key) {
			String value = null;
			
			if (this.datas != null) {
				value = this.datas.get(key);
			}
			
			return value;
		}
	}
	
	//
	//	Variables
	//
	
	protected Context context;
	/**
	 * The session token; null means logged out. Only a successful login sets it, and only a
	 * successful logout clears it.
	 */
	protected String token;
	/**
	 * Result of the most recent call. Each call resets it first, so a failed call leaves no
	 * earlier reply behind.
	 */
	protected WSResponse response;
	
	//
	// Constructor
	//
	
	public SoftwareWebService(Context context) {
		// One constructor fixes a namespace and endpoint; the other takes both from the caller.
		super("http://vendor.example/services/", "http://192.168.0.4/softwares/app-service.php");
		this.context = context;
	}
	
	public SoftwareWebService(Context context, String wsNamespace, String wsUrl) {
		super(wsNamespace, wsUrl);
		this.context = context;
	}
	
	//
	//	Public functions
	//
	
	public boolean isLogin() {
		return (this.token != null);
	}
	
	//login successfully, return token. Otherwise, return null
	public String login() {
		// An existing session is logged out first, and the token is cleared below even if that
		// logout fails, so login always starts fresh.
		if (this.token != null) {
			logout();
		}
		
		this.token = null;
		this.response = null;
		
		Params params = new Params();
		params.add("username", getUserName());
		params.add("password", getPasswordEncrypted());
		params.add("appid", this.context.getPackageName());
		params.add("os", "Android");
		params.add("deviceid", DeviceInfo.getDeviceId(this.context));
		// The signature covers values already added and is appended last. Keys are read by name,
		// so the order of the earlier adds does not affect it.
		String signature = createLoginSignature(params);
		params.add("signature", signature);
		
		Object oResponse = callMethodEx("login", params);
		// A null reply from the transport gives a null response, which getResponseError reports as
		// ERROR_NO_RESPONSE.
		this.response = parseResponse(oResponse);
		
		if (this.response != null) {
			if (this.response.getError() == WSResponse.ERROR_OK) {
				// An OK reply without a "token" property leaves the token null, so login returns
				// null and isLogin stays false.
				this.token = this.response.getData("token");
			} else {
				LogUtils.logError("AppVendor Service: " + this.response.getError() + " - " + this.response.getDescription());
			}
		} else {
			LogUtils.logError("AppVendor Service: Unable to login");
		}
		
		return this.token;
	}
	
	//log out successfully, return true. Otherwise, return false
	public boolean logout() {
		boolean ret = false;
		this.response = null;
		
		if (this.token == null) {
			LogUtils.logError("AppVendor Service: Please login before logout");
			ret = false;
		} else {
			Params params = new Params();
			params.add("token", this.token);
			params.add("appid", this.context.getPackageName());
			params.add("os", "Android");
			params.add("deviceid", DeviceInfo.getDeviceId(this.context));
			String signature = createLogoutSignature(params);
			params.add("signature", signature);
			
			Object oResponse = callMethodEx("logout", params);
			this.response = parseResponse(oResponse);
			
			if (this.response != null) {
				if (this.response.getError() == WSResponse.ERROR_OK) {
					// On failure the token is kept, so isLogin still reports true.
					this.token = null;
					ret = true;
				} else {
					LogUtils.logError("AppVendor Service: Error when logout");
				}
			} else {
				LogUtils.logError("AppVendor Service: Unable to logout");
			}
		}
		
		return ret;
	}
	
	//update device information successfully, return true. Otherwise, return false
	public boolean updateDevice() {
		boolean ret = false;
		this.response = null;
		
		if (this.token == null) {
			LogUtils.logError("AppVendor Service: Please login to use this function.");
			ret = false;
		} else {
			Params params = new Params();
			params.add("token", this.token);
			params.add("appid", this.context.getPackageName());
			params.add("os", "Android");
			params.add("deviceid", DeviceInfo.getDeviceId(this.context));
			params.add("name", DeviceInfo.getDeviceName());
			params.add("model", DeviceInfo.getDeviceModel());
			// The IMEI is sent but left out of the string signed below.
			params.add("imei", DeviceInfo.getImei(this.context));
			params.add("manufacturer", DeviceInfo.getManafacturer());
			params.add("osVersion", DeviceInfo.getOsVersion());
			params.add("macAddress", DeviceInfo.getMacAddress(this.context));
			params.add("brand", DeviceInfo.getBrand());
			String signature = createUpdateDeviceSignature(params);
			params.add("signature", signature);
			
			Object oResponse = callMethodEx("updateDevice", params);
			this.response = parseResponse(oResponse);
			
			if (this.response != null) {
				if (this.response.getError() == WSResponse.ERROR_OK) {
					ret = true;
				} else {
					LogUtils.logError("AppVendor Service: Error when update device information.");
				}
			} else {
				LogUtils.logError("AppVendor Service: Unable to update device information.");
			}
		}
		
		return ret;
	}
	
	public int getResponseError() {
		return (this.response == null ? WSResponse.ERROR_NO_RESPONSE : this.response.getError());
	}
	
	public String getResponseDescription() {
		return (this.response == null ? "No response" : this.response.getDescription());
	}
	
	//
	//	Private functions
	//
	
	private String createLoginSignature(Params params) {
		// For example, values u, p, app, Android and dev give "u#p#app#Android#dev". A missing key
		// adds an empty string.
		String data = params.getValue("username") + "#" + 
			params.getValue("password") + "#" + 
			params.getValue("appid") + "#" + 
			params.getValue("os") + "#" +
			params.getValue("deviceid");
		
		return RSAUtils.createSignature(getAppPrivateKey(), data);
	}
	
	private String createLogoutSignature(Params params) {
		String data = params.getValue("token") + "#" + 
			params.getValue("appid") + "#" + 
			params.getValue("os") + "#" +
			params.getValue("deviceid");
		
		return RSAUtils.createSignature(getAppPrivateKey(), data);
	}
	
	private String createUpdateDeviceSignature(Params params) {
		String data = params.getValue("token") + "#" + 
			params.getValue("appid") + "#" + 
			params.getValue("os") + "#" +
			params.getValue("deviceid") + "#" +
			params.getValue("name") + "#" +
			params.getValue("model") + "#" +
			params.getValue("manufacturer") + "#" +
			params.getValue("osVersion") + "#" +
			params.getValue("macAddress") + "#" +
			params.getValue("brand");
		
		return RSAUtils.createSignature(getAppPrivateKey(), data);
	}
	
	private static PrivateKey appPrivateKey = null;
	private PrivateKey getAppPrivateKey() {
		if (appPrivateKey == null) {
			// Read once by resource name and cached in a static field, so later instances reuse it
			// regardless of their context.
			String strAppPrivateKey = this.context.getString(AppUtils.getStringResourceID(this.context, "app_ws_private_key"));
			appPrivateKey = RSAUtils.loadPrivateKey(strAppPrivateKey);
		}
		
		return appPrivateKey;
	}
	
	private static PublicKey serverPublicKey = null;
	private PublicKey getServerPublicKey() {
		if (serverPublicKey == null) {
			String strServerPublicKey = this.context.getString(AppUtils.getStringResourceID(this.context, "server_ws_public_key"));
			serverPublicKey = RSAUtils.loadPublicKey(strServerPublicKey);
		}
		
		return serverPublicKey;
	}
	
	private static String userName = null;
	private String getUserName() {
		if (userName == null) {
			userName = this.context.getString(AppUtils.getStringResourceID(this.context, "app_ws_username"));
		}
		
		return userName;
	}
	
	private static String password = null;
	private String getPassword() {
		if (password == null) {
			password = this.context.getString(AppUtils.getStringResourceID(this.context, "app_ws_password"));
			// The resource holds the password in encrypted form. It is decrypted with the app key
			// and cached decrypted.
			password = RSAUtils.decrypt(getAppPrivateKey(), password);
		}
		
		return password;
	}
	
	private String getPasswordEncrypted() {		
		// Wraps the package name, password and current time, for example "com.x[pw]123456", then
		// encrypts this with the server's public key. The time makes each login's encrypted
		// password differ. Line breaks are removed from the encoded result so it is sent as one
		// value.
		String pwd = this.context.getPackageName() + "[" + getPassword() + "]" + getTickCount();
		
		String strPwd = RSAUtils.encrypt(getServerPublicKey(), pwd);
		return strPwd.replace("\n", "");
	}
	
	private long getTickCount() {
		// Wall-clock milliseconds since the epoch, not a monotonic counter.
		java.util.Date date = new java.util.Date();
		return date.getTime();
	}
	
	private WSResponse parseResponse(Object response) {
		WSResponse ret = null;	
		
		if (response != null) {
			ret = new WSResponse();
			// Starts as ERROR_UNKNOWN, so a reply without an "error" property never reads as
			// success.
			ret.setError(WSResponse.ERROR_UNKNOWN);
			if (response instanceof SoapObject) {
				try {
					SoapObject soapResponse = (SoapObject)response;
					int num = soapResponse.getPropertyCount();
					for (int i = 0; i < num; i++) {
						PropertyInfo propInfo = new PropertyInfo();
						soapResponse.getPropertyInfo(i, propInfo);
						
						String name = propInfo.getName();
						if ("error".equals(name)) {
							// A non-numeric or null error value throws into the catch, which marks
							// the reply as badly formatted. Properties read before it are kept.
							ret.setError(Integer.parseInt(propInfo.getValue().toString()));
						} else if ("description".equals(name)) {
							ret.setDescription(propInfo.getValue().toString());
						} else {
							Object value = propInfo.getValue();
							// Other properties with a null value are skipped rather than stored.
							if (value != null) {
								ret.addData(name, value.toString());
							}
						}
					}
				} catch (Exception ex) {
					ret.setError(WSResponse.ERROR_RESPONSE_INVALID_FORMAT);
					ret.setDescription("Response invalid format.");
				}
			} else if (response instanceof SoapFault){
				ret.setError(WSResponse.ERROR_UNKNOWN);
				// A fault's message becomes the description, and the code stays ERROR_UNKNOWN.
				ret.setDescription(((SoapFault)response).getMessage());
			} else {
				ret.setError(WSResponse.ERROR_UNKNOWN);
				// Any other reply type is kept only as its text.
				ret.setDescription(response.toString());
			}
		}
		
		return ret;
	}
}
