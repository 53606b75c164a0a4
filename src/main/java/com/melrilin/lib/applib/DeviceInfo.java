/*
 * Static helpers that read device facts from android.os.Build, system services and content
 * providers. getDeviceId picks the first identifier that can be read, in this order: the Google
 * services id, the Bluetooth address, then a string built from build fields and the IMEI.
 * isValidDeviceId accepts a given id if it matches any of these forms.
 */
package com.melrilin.lib.applib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	
	public static String getOsVersion()
	{
		return System.getProperty("os.version"); 
	}
	
	public static String getOsReleaseVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	public static String getDevice()
	{
		return android.os.Build.DEVICE;
	}
	
	public static String getModel()
	{
		return android.os.Build.MODEL;
	}
	
	public static String getProduct()
	{
		return android.os.Build.PRODUCT;
	}
	
	/**
	 * The prefix check is case-sensitive: manufacturer "Foo" with model "Foo X1" gives "FOO X1",
	 * and with model "X1" gives "FOO X1" with only the manufacturer upper-cased.
	 */
	public static String getDeviceName()
	{
		String manufacturer = getManafacturer();
	    String model = getModel();
	    if (model.startsWith(manufacturer)) {
	        return model.toUpperCase();
	    } else {
	        return manufacturer.toUpperCase() + " " + model;
	    }
	}
	
	public static String getBrand()
	{
		return android.os.Build.BRAND;
	}
	
	public static String getDisplay()
	{
		return android.os.Build.DISPLAY;
	}
	
	public static String getCpuAbi()
	{
		return android.os.Build.CPU_ABI;
	}
	
	public static String getCpuAbi2()
	{
		return android.os.Build.CPU_ABI2;
	}
	
	public static String getHardware()
	{
		return android.os.Build.HARDWARE;
	}
	
	public static String getId()
	{
		return android.os.Build.ID;
	}
	
	public static String getManafacturer()
	{
		return android.os.Build.MANUFACTURER;
	}
	
	@SuppressLint("NewApi")
	public static String getSerial() {
		return android.os.Build.SERIAL;
	}
	
	public static String getDeviceModel()
	{
		return android.os.Build.MODEL;
	}
	
	public static String getAndroidId(Context context)
	{
		return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}
	
	public static String getImei(Context context)
	{
		String deviceId = null;
		// TelephonyManager.getDeviceId needs the phone-state permission.
		TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (mngr != null)
			deviceId = mngr.getDeviceId();
		return deviceId;
	}
	
	public static String getMacAddress(Context context)
	{
		WifiManager wifiManager =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wInfo = wifiManager.getConnectionInfo();
	    String macAddress = null;
	    if (wInfo != null)
	    	macAddress = wInfo.getMacAddress();
		return macAddress;
	}
	
	public static String getBluetoothAddress(Context context)
	{
		String bluetoothId = null;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null)
			bluetoothId = bluetoothAdapter.getAddress();
		return bluetoothId;
	}
	
	/**
	 * Reads column 1 of the first row as a decimal long and returns it in hex, so "255" becomes
	 * "ff". It returns null when the provider is absent, the cursor is empty, there are fewer than
	 * two columns, or parsing fails.
	 */
	public static String getGsfAndroidId(Context context) 
	{
		String s = null;
		Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
		String ID_KEY = "android_id";
		String[] params = { ID_KEY };
		Cursor c = context.getContentResolver().query(URI, null, null, params, null);
		// The provider is missing on devices without Google services
		if (c == null)
		{
			return s;
		}
		// The cursor is closed here because the finally block below does not cover these early
		// returns.
		if (!c.moveToFirst() || c.getColumnCount() < 2)
		{
			c.close();
			return s;
		}
		
		try 
		{
			// Long.parseLong throws on a null or non-numeric value; the catch below logs it and s
			// stays null.
			s = Long.toHexString(Long.parseLong(c.getString(1)));
		}
		catch (Exception ex) 
		{
			LogUtils.logError("Unable to get GSF Android Id", ex);
		}
		finally
		{
			if (c != null)
			{
				try
				{
					c.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
		
		return s;
	}
	
	/**
	 * The chosen id is upper-cased, so a GSF id of "ff" is returned as "FF".
	 */
	public static String getDeviceId(Context context)
	{
		String deviceId = getGsfAndroidId(context);
		if (deviceId == null)
		{
			deviceId = getBluetoothAddress(context);
			if (deviceId == null)
				deviceId = getOldDeviceId(context);
		}
		
		if (deviceId != null)
			deviceId = deviceId.toUpperCase();
		return deviceId;
	}
	
	/**
	 * Never null: a null IMEI is joined in as the text "null", giving for example
	 * "Foo_dev_model_prod_null".
	 */
	public static String getOldDeviceId(Context context)
	{
		String deviceUniqueIdentifier = getManafacturer();
		deviceUniqueIdentifier += "_" + getDevice();
		deviceUniqueIdentifier += "_" + getModel();
		deviceUniqueIdentifier += "_" + getProduct();
		deviceUniqueIdentifier += "_" + getImei(context);
		
		return deviceUniqueIdentifier;
	}
	
	/**
	 * All comparisons ignore case, and the old form and the Bluetooth address are also accepted
	 * even when getDeviceId returns the GSF id.
	 */
	public static boolean isValidDeviceId(Context context, String deviceId)
	{
		boolean ret = false;
		if (deviceId == null)
			ret = false;
		else if (deviceId.equalsIgnoreCase(getDeviceId(context)))
			ret = true;
		else if (deviceId.equalsIgnoreCase(getOldDeviceId(context)))
			ret = true;
		else if (deviceId.equalsIgnoreCase(getBluetoothAddress(context)))
			ret = true;
		return ret;
	}
	
	@SuppressLint("NewApi")
	public static String getInfo()
	{
		// Builds name=value pairs separated by newlines, with no newline at the end.
		String str = "os.version=" + System.getProperty("os.version"); 
		str += "\nandroid.os.Build.VERSION.RELEASE=" + android.os.Build.VERSION.RELEASE;
		str += "\nandroid.os.Build.DEVICE=" + android.os.Build.DEVICE;
		str += "\nandroid.os.Build.MODEL=" + android.os.Build.MODEL;
		str += "\nandroid.os.Build.PRODUCT=" + android.os.Build.PRODUCT;
		str += "\nandroid.os.Build.BRAND=" +  android.os.Build.BRAND;
		str += "\nandroid.os.Build.DISPLAY=" + android.os.Build.DISPLAY;
		str += "\nandroid.os.Build.CPU_ABI=" + android.os.Build.CPU_ABI;
		str += "\nandroid.os.Build.CPU_ABI2=" + android.os.Build.CPU_ABI2;
		str += "\nandroid.os.Build.UNKNOWN=" + android.os.Build.UNKNOWN;
		str += "\nandroid.os.Build.HARDWARE=" + android.os.Build.HARDWARE;
		str += "\nandroid.os.Build.ID=" + android.os.Build.ID;
		str += "\nandroid.os.Build.MANUFACTURER=" + android.os.Build.MANUFACTURER;
		str += "\nandroid.os.Build.SERIAL=" + android.os.Build.SERIAL;
		str += "\nandroid.os.Build.USER=" + android.os.Build.USER;
		str += "\nandroid.os.Build.HOST=" + android.os.Build.HOST;
		return str;
	}
}
