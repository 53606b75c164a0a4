package com.melrilin.lib.license;

import java.util.Calendar;

/**
 * How long a licence product runs, by period type: 0 one month, 1 three months, 2 six months,
 * 3 one year, 4 two years, 5 all time (a hundred years, which AppLicense.hasAllTime shows as full).
 */
public class LicensePeriod {
	private static final int[] PERIOD_MONTHS = { 1, 3, 6, 12, 24, 1200 };

	protected int mType;

	public LicensePeriod(int type) {
		mType = type;
	}

	/**
	 * The end of a licence bought at startTime; an unknown type gives no time at all (the end is
	 * the start, which LicenseInfo counts as invalid).
	 */
	public long getEndTime(long startTime) {
		if (mType < 0 || mType >= PERIOD_MONTHS.length) {
			return startTime;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		calendar.add(Calendar.MONTH, PERIOD_MONTHS[mType]);
		return calendar.getTimeInMillis();
	}
}
