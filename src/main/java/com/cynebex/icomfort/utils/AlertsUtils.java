package com.cynebex.icomfort.utils;

/**
 * Times used by the alert rules, in milliseconds.
 */
public class AlertsUtils {

	private static final long HOUR_IN_MILLIS = 60 * 60 * 1000L;

	/**
	 * Now, as UTC milliseconds since the epoch (the same clock as the alerts' set times).
	 */
	public long getUTCdatetimeAsMillis() {
		return System.currentTimeMillis();
	}

	public long get4HoursInMillis() {
		return 4 * HOUR_IN_MILLIS;
	}

	public long get11HoursInMillis() {
		return 11 * HOUR_IN_MILLIS;
	}
}
