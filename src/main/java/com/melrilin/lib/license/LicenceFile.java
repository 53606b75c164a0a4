package com.melrilin.lib.license;

import android.content.Context;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.security.SecurityUtils;
import com.melrilin.lib.security.StringEncryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The saved licence: a file in the app's files folder, named by the app_license_key string and
 * bound to this device. Its text holds the licence's fields and an MD5 over the device id and
 * those fields, encrypted with StringEncryption under the file name and the device id. A file
 * from another device, a changed file or a bad hash reads as no licence.
 */
public class LicenceFile {
	private static final String KEY_NAME = "app_license_key";
	private static final String SEPARATOR = "\n";

	protected String mFileName;

	public LicenceFile(String fileNameMd5) {
		mFileName = fileNameMd5;
	}

	/**
	 * The saved licence, or null when there is none for this device.
	 */
	public LicenseInfo load(Context context) {
		File file = getFile(context, mFileName);
		String deviceId = DeviceInfo.getDeviceId(context);
		if (file == null || !file.isFile() || deviceId == null) {
			return null;
		}

		String text = null;
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				text = new String(out.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}

		text = new StringEncryption(mFileName + deviceId).decrypt(text);
		if (text == null) {
			return null;
		}
		String[] items = text.split(SEPARATOR, -1);
		if (items.length != 7) {
			return null;
		}
		String body = text.substring(0, text.lastIndexOf(SEPARATOR));
		if (!items[6].equals(SecurityUtils.md5(deviceId + body))
				|| !DeviceInfo.isValidDeviceId(context, items[5])) {
			return null;
		}

		LicenseInfo info = new LicenseInfo();
		try {
			info.setOrderId(items[0]);
			info.setPackageName(items[1]);
			info.setProductId(items[2]);
			info.setStartTime(Long.parseLong(items[3]));
			info.setEndTime(Long.parseLong(items[4]));
			info.setDeveloperPayload(items[5]);
		} catch (NumberFormatException e) {
			return null;
		}
		return info;
	}

	/**
	 * Saves a valid licence for this device; false otherwise or when the file can't be written.
	 */
	public boolean save(Context context, LicenseInfo info) {
		File file = getFile(context, mFileName);
		String deviceId = DeviceInfo.getDeviceId(context);
		if (file == null || deviceId == null || info == null || !info.isValid()
				|| !DeviceInfo.isValidDeviceId(context, info.mDeveloperPayload)) {
			return false;
		}

		String body = info.mOrderId + SEPARATOR + info.mPackageName + SEPARATOR + info.mProductId
				+ SEPARATOR + info.mStartTime + SEPARATOR + info.mEndTime + SEPARATOR + info.mDeveloperPayload;
		String text = body + SEPARATOR + SecurityUtils.md5(deviceId + body);
		String data = new StringEncryption(mFileName + deviceId).encrypt(text);
		if (data == null) {
			return false;
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Deletes the app's licence file, named by its app_license_key string.
	 */
	public static void removeLicenseFile(Context context) {
		int resId = AppUtils.getStringResourceID(context, KEY_NAME);
		File file = (resId > 0) ? getFile(context, context.getString(resId)) : null;
		if (file != null) {
			file.delete();
		}
	}

	private static File getFile(Context context, String fileName) {
		if (fileName == null || fileName.length() == 0 || fileName.contains(File.separator)) {
			return null;
		}
		return new File(context.getFilesDir(), fileName);
	}
}
