/*
 * Queries a plain-text HTTP service for license, point-bonus and level-unlock status, and reports
 * updates back to it. Each call builds a GET link from a string resource plus query parameters
 * naming the function, sub-function, device and app. It then downloads the body and splits it on
 * "|", where a first field of "0" means success. Check calls read fields at fixed positions and
 * fall back to null or 0 on missing or bad data. Update calls return true only when the status
 * field is "0".
 */
package com.melrilin.lib.webservice;

import android.content.Context;

import com.melrilin.lib.R;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.applib.HTTPDownloader;
import com.melrilin.lib.license.LicenseInfo;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Date;

public class SimpleService {
	/**
	 * A regex is needed because String.split takes a pattern, and a bare "|" would match the empty
	 * string between every character.
	 */
	private static final String SEPERATOR = "\\|";
	
	public static LicenseInfo checkLicense(Context context) {
		LicenseInfo licenseInfo = null;
		String link = getLink(context, "license", "check");
		HTTPDownloader downloader = new HTTPDownloader();
		ByteArrayOutputStream data = downloader.downloadData(link, null);
		if (data != null) {
			// Decoded with the platform default charset.
			String strData = new String(data.toByteArray());
			try {
				data.close();
			} catch (Exception ex) {
			}
			
			String[] items = strData.split(SEPERATOR);
			// split always returns at least one element, so items[0] is safe before the length
			// check. A reply such as "0|ok|true|<start>" has four fields and passes with no end
			// time.
			if ("0".equals(items[0]) && items.length >= 4) { //0|description|islicensed|starttime|endtime
				try {
					// parseBoolean gives true only for "true", ignoring case, so any other text
					// means unlicensed.
					boolean isLicensed = Boolean.parseBoolean(items[2]);
					if (isLicensed) {
						Date startDate = AppUtils.strToDay(items[3]);
						Date endDate = null;
						// The end time is optional; without a fifth field the end comes from
						// AppUtils.getLastCenturyDate instead.
						if (items.length >= 5) {
							endDate = AppUtils.strToDay(items[4]);
						}
						
						// If the start date does not parse to a date, the reply is treated as
						// unlicensed rather than as an error.
						if (startDate != null) {
							licenseInfo = new LicenseInfo();
							// IDs derive from the package name: for package "a.b" they become
							// "appvendor_a.b_order" and "appvendor_a.b_id". The device ID becomes
							// the developer payload.
							licenseInfo.setOrderId("appvendor_" + context.getPackageName() + "_order");
							licenseInfo.setPackageName(context.getPackageName());
							licenseInfo.setProductId("appvendor_" + context.getPackageName() + "_id");
							licenseInfo.setStartTime(startDate.getTime());
							if (endDate != null) {
								licenseInfo.setEndTime(endDate.getTime());
							} else {
								licenseInfo.setEndTime(AppUtils.getLastCenturyDate().getTime());
							}
							licenseInfo.setDeveloperPayload(DeviceInfo.getDeviceId(context));
						} else {
							// Returns an empty LicenseInfo, which callers can tell apart from
							// null. An empty object means the server gave a negative answer; null
							// means no usable reply arrived.
							licenseInfo = createInvalidLicenseInfo();
						}
					} else {
						licenseInfo = createInvalidLicenseInfo();
					}
				} catch (Exception ex) {
					// Any parse failure yields null, the same result as a failed download.
					licenseInfo = null;
				}
			}
		}
		
		return licenseInfo;
	}
	
	public static boolean updateLicenseStatus(Context context) {
		String link = getLink(context, "license", "update");
		boolean ret = false;
		HTTPDownloader downloader = new HTTPDownloader();
		ByteArrayOutputStream data = downloader.downloadData(link, null);
		if (data != null) {
			String strData = new String(data.toByteArray());
			String[] items = strData.split(SEPERATOR);
			// Only the status field matters; any description after it is ignored.
			if ("0".equals(items[0])) {
				ret = true;
			}
			try {
				data.close();
			} catch (Exception ex) {
			}
		}
		
		return ret;
	}
	
	public static int getTipPointBonus(Context context) {
		int ret = 0;
		
		String link = getLink(context, "point_bonus", "check");
		HTTPDownloader downloader = new HTTPDownloader();
		ByteArrayOutputStream data = downloader.downloadData(link, null);
		if (data != null) {
			String strData = new String(data.toByteArray());
			String[] items = strData.split(SEPERATOR);
			// For example, "0|ok|25" gives 25, while a non-numeric third field leaves the result
			// at 0.
			if ("0".equals(items[0]) && items.length >= 3) { //0|description|pointbonus
				try {
					ret = Integer.parseInt(items[2]);
				} catch (Exception ex) {
				}
			}
		}
		
		return ret;
	}
	
	public static boolean updateTipPointStatus(Context context) {
		String link = getLink(context, "point_bonus", "update");
		boolean ret = false;
		HTTPDownloader downloader = new HTTPDownloader();
		ByteArrayOutputStream data = downloader.downloadData(link, null);
		if (data != null) {
			String strData = new String(data.toByteArray());
			String[] items = strData.split(SEPERATOR);
			if ("0".equals(items[0])) {
				ret = true;
			}
			try {
				data.close();
			} catch (Exception ex) {
			}
		}
		
		return ret;
	}
	
	public static int getLevelUnlock(Context context) {
		int ret = 0;
		
		String link = getLink(context, "level_unlock", "check");
		HTTPDownloader downloader = new HTTPDownloader();
		ByteArrayOutputStream data = downloader.downloadData(link, null);
		if (data != null) {
			String strData = new String(data.toByteArray());
			String[] items = strData.split(SEPERATOR);
			// Same layout as the point-bonus reply, with the level in the third field.
			if ("0".equals(items[0]) && items.length >= 3) { //0|description|level
				try {
					ret = Integer.parseInt(items[2]);
				} catch (Exception ex) {
				}
			} else {
				try {
					data.close();
				} catch (Exception ex) {
				}
			}
		}
		
		return ret;
	}
	
	public static boolean updateLevelUnlock(Context context) {
		String link = getLink(context, "level_unlock", "update");
		boolean ret = false;
		HTTPDownloader downloader = new HTTPDownloader();
		ByteArrayOutputStream data = downloader.downloadData(link, null);
		if (data != null) {
			String strData = new String(data.toByteArray());
			String[] items = strData.split(SEPERATOR);
			if ("0".equals(items[0])) {
				ret = true;
			}
			try {
				data.close();
			} catch (Exception ex) {
			}
		}
		
		return ret;
	}
	
	//
	// Private function
	//
	
	private static String getLink(Context context, String func, String subFunc) {
		// The base address comes from a string resource; the query string is appended after "?".
		String link = context.getString(R.string.service_simple_link);
		
		String params = "";
		// Only the device name is URL-encoded; the other values are inserted as they are. If
		// building the string throws, params stays empty and the link ends in a bare "?".
		try {
			params = "fc=" + func + 
					"&sfc=" + subFunc + 
					"&devid=" + DeviceInfo.getDeviceId(context) + 
					"&appid=" + context.getPackageName() + 
					"&os=ANDROID" +
					"&osv=" + AppUtils.getOsVersion() + 
					"&devname=" + URLEncoder.encode(DeviceInfo.getDeviceName());
		} catch (Exception ex) {
		}
		
		link += "?" + params;
		return link;
	}
	
	private static LicenseInfo createInvalidLicenseInfo() {
		LicenseInfo licenseInfo = new LicenseInfo();
		return licenseInfo;
	}
}
