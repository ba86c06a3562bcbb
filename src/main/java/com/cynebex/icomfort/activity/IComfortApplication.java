package com.cynebex.icomfort.activity;

import android.app.Application;

import com.google.gson.Gson;
import com.cynebex.icomfort.model.ThermostatProgramInfo;
import com.cynebex.icomfort.root.R;
import com.prilero.androidshared.utils.MMLogger;

import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's Application class. It holds the demo-user flag and gives the demo user's program
 * info from res/raw/demo_program_info.json.
 *
 * Tracking (events, screen views, exceptions) is a plain stand-in for the analytics service,
 * which is not reachable here: each call is written to the log through MMLogger.
 */
public class IComfortApplication extends Application {

	private static final String TRACKING_TAG = "Tracking";
	private boolean isDemoUser = false;

	/**
	 * Starts tracking; called once by the splash screen.
	 */
	public void initialize() {
		MMLogger.logInfo(TRACKING_TAG, "Tracking initialised for " + getPackageName());
	}

	public void trackEvent(String category, String action, String label) {
		MMLogger.logInfo(TRACKING_TAG, "Event: " + category + " | " + action + " | " + label);
	}

	public void trackScreenView(String screenName) {
		MMLogger.logInfo(TRACKING_TAG, "Screen: " + screenName);
	}

	/**
	 * The exception may be null. Uses logInfo, because MMLogger.logError calls back here.
	 */
	public void trackException(Exception e) {
		MMLogger.logInfo(TRACKING_TAG, "Exception: " + e);
	}

	public String getCurrentTimeStamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public boolean isDemoUser() {
		return isDemoUser;
	}

	public void setDemoUser(boolean isDemoUser) {
		this.isDemoUser = isDemoUser;
	}

	/**
	 * Program info of the demo thermostat for a schedule, read fresh from the data file on each
	 * call (callers change the object they get). A schedule the file does not hold gets the first
	 * entry.
	 */
	public ThermostatProgramInfo getThermostatProgramInfo(String scheduleNumber) {
		ThermostatProgramInfo[] programInfos;
		try {
			Reader reader = new InputStreamReader(getResources().openRawResource(R.raw.demo_program_info), "UTF-8");
			try {
				programInfos = new Gson().fromJson(reader, ThermostatProgramInfo[].class);
			} finally {
				reader.close();
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException("demo_program_info cannot be read", e);
		}
		for (ThermostatProgramInfo programInfo : programInfos) {
			if (programInfo.programScheduleSelection != null
					&& programInfo.programScheduleSelection.equals(scheduleNumber)) {
				return programInfo;
			}
		}
		return programInfos[0];
	}
}
