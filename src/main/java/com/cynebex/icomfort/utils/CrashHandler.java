package com.cynebex.icomfort.utils;

import android.content.Context;

import com.prilero.androidshared.utils.MMLogger;

/**
 * Logs an uncaught exception through MMLogger, then hands it to the handler that was the default
 * before this one was set.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final Thread.UncaughtExceptionHandler previousHandler;

	public CrashHandler(Context context) {
		this.context = context;
		// Read when constructed, that is before the caller installs this handler.
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MMLogger.logInfo(MMLogger.LOG_TAG, "Uncaught exception in thread " + thread.getName() + " ("
				+ context.getClass().getSimpleName() + "): " + android.util.Log.getStackTraceString(ex));
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
