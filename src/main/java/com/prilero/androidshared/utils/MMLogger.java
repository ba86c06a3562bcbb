/*
 * Writes log messages according to TestAdapter.testMode: DEVELOPMENT goes to logcat, TEST prints a
 * timestamped line to standard output, and other modes print nothing. logError also hands the
 * first optional exception to the application object's trackException in DEVELOPMENT and SILENT
 * modes, but only when an Activity is passed; with the null Activity that AbstractHttpHelper
 * passes, nothing is tracked.
 */
package com.prilero.androidshared.utils;

import android.app.Activity;
import android.util.Log;

import com.cynebex.icomfort.activity.IComfortApplication;
import com.prilero.androidshared.tests.TestAdapter;

import java.util.Date;

public class MMLogger {

	/**
	 * Default tag passed by callers such as AbstractHttpHelper.
	 */
	public static final String LOG_TAG = "iComfort";
	
	/**
	 * Info messages go to debug-level logcat in DEVELOPMENT; SILENT and any other mode drop them.
	 */
	public static void logInfo(String tag, String info) {
		switch (TestAdapter.testMode) {
		case DEVELOPMENT:
			Log.d(tag, info);
			break;
		case TEST:
			logForTestMode(tag, info);
			break;
		default:
			break;
		}
	}
	
	public static void logError(Activity currentActivity, String tag, String errorMessage, Exception... optional) {
		// Don't log errors in SILENT mode
		IComfortApplication application = (currentActivity == null) ? null : (IComfortApplication) currentActivity.getApplication();
		switch (TestAdapter.testMode) {
		case DEVELOPMENT:
			// Only the first varargs exception is used; a call with none passes null to
			// trackException.
			Exception originalException = (optional == null || optional.length == 0)
			                              ? null
										  : optional[0];
			if (application != null) {
				application.trackException(originalException);
			}
			if (originalException == null) {
				Log.e(tag, String.format("%s  Error message = %s  Exception e is null.  ", errorMessage, ""));
			} else {
				// The cause's message is preferred over the exception's own; for example, an
				// IOException that wraps another exception logs the inner one's message.
				Log.e(tag, String.format("%s  Error message = %s", errorMessage, originalException.getCause() == null
																  ? originalException.getMessage()
																  : originalException.getCause().getMessage()));
			}
			return;
		case TEST:
			logForTestMode(tag, errorMessage, optional);
			return;
		case SILENT:
			break;
		default:
			return;
		
		}
		
		// Reached only after SILENT, because the other modes return earlier (DEVELOPMENT has
		// tracked the exception already). Nothing is written, but the exception still goes to
		// trackException.
		Exception originalException = (optional == null || optional.length == 0)
									  ? null
									  : optional[0];
		if (application != null) {
			application.trackException(originalException);
		}
	}
	
	/**
	 * Formats the date, tag and message separated by " - ", and appends the exception's message,
	 * or its cause's, when an exception is given.
	 */
	private static void logForTestMode(String tag, String info, Exception... optional) {
		Exception e = (optional == null || optional.length == 0)
					  ? null
					  : optional[0];
		
		if (e == null) {
			System.out.println(String.format("%s - %s - %s", new Date().toString(), tag, info));
		} else {
			System.out.println(String.format("%s - %s - %s  Error message = %s", new Date().toString(), tag, info, e.getCause() == null
																												   ? e.getMessage()
																												   : e.getCause().getMessage()));
		}
	}
}
