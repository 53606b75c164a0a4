package com.melrilin.lib.applib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers: resource ids by name, store and link intents, size and day strings.
 */
public class AppUtils {
	/**
	 * Store account whose apps "other apps" lists.
	 */
	public static final String STORE_PUBLISHER = "Melrilin";
	public static final String DAY_FORMAT = "yyyy-MM-dd";
	private static final String STORE_DETAILS_LINK = "https://play.google.com/store/apps/details?id=";

	// ////////////////////////////////////////////////////////////////////////
	// Resources by name

	/**
	 * Id of the string resource with this name in the app's package, or -1 when there is none.
	 */
	public static int getStringResourceID(Context context, String name) {
		return getResourceID(context, name, "string");
	}

	/**
	 * Id of the array resource with this name in the app's package, or -1 when there is none.
	 */
	public static int getArrayResourceID(Context context, String name) {
		return getResourceID(context, name, "array");
	}

	private static int getResourceID(Context context, String name, String type) {
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		return (id != 0) ? id : -1;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Store and links

	public static String getAppLink(String packageName) {
		return STORE_DETAILS_LINK + packageName;
	}

	/**
	 * Opens the app's store page, or its web page when no store app handles market links.
	 */
	public static void viewApp(Context context, String packageName) {
		if (!startView(context, "market://details?id=" + packageName)) {
			startView(context, getAppLink(packageName));
		}
	}

	public static void rateMyApp(Context context) {
		viewApp(context, context.getPackageName());
	}

	public static void viewOtherApps(Context context) {
		if (!startView(context, "market://search?q=pub:" + STORE_PUBLISHER)) {
			startView(context, "https://play.google.com/store/apps/developer?id=" + STORE_PUBLISHER);
		}
	}

	public static void viewLink(Context context, String link) {
		startView(context, link);
	}

	private static boolean startView(Context context, String link) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException ex) {
			LogUtils.logError("No activity to view '" + link + "'", ex);
			return false;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Text and dates

	/**
	 * Bytes as "512 B", "1.2 KB", "3.4 MB" or "1.0 GB".
	 */
	public static String getSizeDisplay(long size) {
		if (size < 1024) return size + " B";
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int i = 0;
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return String.format(Locale.US, "%.1f %s", value, units[i]);
	}

	/**
	 * Parses a "yyyy-MM-dd" day (start of that day, local time); null when empty or malformed.
	 */
	public static Date strToDay(String str) {
		if (str == null) return null;
		try {
			SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT, Locale.US);
			format.setLenient(false);
			return format.parse(str.trim());
		} catch (Exception ex) {
			return null;
		}
	}

	public static String dayToStr(Date date) {
		return new SimpleDateFormat(DAY_FORMAT, Locale.US).format(date);
	}

	/**
	 * The far end date used for licences without an end: 2099-12-31.
	 */
	public static Date getLastCenturyDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2099, Calendar.DECEMBER, 31);
		return calendar.getTime();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
