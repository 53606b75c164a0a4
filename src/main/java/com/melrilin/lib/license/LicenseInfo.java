package com.melrilin.lib.license;

import com.melrilin.lib.applib.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A licence: the order and product that bought it, the package and device (developer payload) it
 * belongs to, and the time it runs from and to. A new instance is empty, and so invalid.
 */
public class LicenseInfo {
	String mOrderId;
	String mPackageName;
	String mProductId;
	long mStartTime;
	long mEndTime;
	String mDeveloperPayload;

	public void setOrderId(String orderId) {
		mOrderId = orderId;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setProductId(String productId) {
		mProductId = productId;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setEndTime(long endTime) {
		mEndTime = endTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setDeveloperPayload(String developerPayload) {
		mDeveloperPayload = developerPayload;
	}

	/**
	 * The start day in the given SimpleDateFormat pattern, or as AppUtils.dayToStr when null.
	 */
	public String getStartTimeStr(String format) {
		return timeToStr(mStartTime, format);
	}

	public String getEndTimeStr(String format) {
		return timeToStr(mEndTime, format);
	}

	/**
	 * Complete: order, package, product and payload set, and a start before the end.
	 */
	public boolean isValid() {
		return notEmpty(mOrderId) && notEmpty(mPackageName) && notEmpty(mProductId)
				&& notEmpty(mDeveloperPayload) && mStartTime > 0 && mEndTime > mStartTime;
	}

	/**
	 * True while now lies between the start and the end.
	 */
	public boolean isDateLicense() {
		long now = new Date().getTime();
		return mStartTime <= now && now <= mEndTime;
	}

	public void copyFrom(LicenseInfo other) {
		mOrderId = other.mOrderId;
		mPackageName = other.mPackageName;
		mProductId = other.mProductId;
		mStartTime = other.mStartTime;
		mEndTime = other.mEndTime;
		mDeveloperPayload = other.mDeveloperPayload;
	}

	private static String timeToStr(long time, String format) {
		Date date = new Date(time);
		return (format == null) ? AppUtils.dayToStr(date) : new SimpleDateFormat(format, Locale.US).format(date);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
