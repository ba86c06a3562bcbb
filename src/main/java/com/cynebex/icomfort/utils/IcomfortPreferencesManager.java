/*
 * Each static method opens the same private preferences file by name and reads or writes one key,
 * so any Context of the app sees the same values. Writes use commit, which saves to disk before
 * returning, and its boolean result is discarded. The two boolean flags read false until something
 * is stored.
 */
package com.cynebex.icomfort.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the login and the current system in the app's shared preferences. The username and
 * password read back as empty strings, never null, when nothing is stored.
 */
public class IcomfortPreferencesManager {

	/**
	 * Renaming the file or any key below leaves values already stored on a device unread.
	 */
	private static final String PREFS_NAME = "icomfort_prefs";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String STAY_LOGGED_IN = "stay_logged_in";
	private static final String THERMOSTAT_UPDATED_IN_SETTINGS = "thermostat_updated_in_settings";
	private static final String GATEWAY_SNO = "gateway_sno";
	private static final String SYSTEM_NAME = "system_name";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getUsername(Context context) {
		return getPrefs(context).getString(USERNAME, "");
	}

	public static void storeUsername(Context context, String username) {
		// commit runs synchronously, so the value is on disk once this returns.
		getPrefs(context).edit().putString(USERNAME, username).commit();
	}

	public static String getpassword(Context context) {
		return getPrefs(context).getString(PASSWORD, "");
	}

	public static void storePassword(Context context, String password) {
		getPrefs(context).edit().putString(PASSWORD, password).commit();
	}

	public static boolean isStayUserLoggedInChecked(Context context) {
		// False until setStayUserLoggedIn stores true.
		return getPrefs(context).getBoolean(STAY_LOGGED_IN, false);
	}

	public static void setStayUserLoggedIn(Context context, boolean stayLoggedIn) {
		getPrefs(context).edit().putBoolean(STAY_LOGGED_IN, stayLoggedIn).commit();
	}

	public static boolean isThermostatUpdatedInSettings(Context context) {
		return getPrefs(context).getBoolean(THERMOSTAT_UPDATED_IN_SETTINGS, false);
	}

	public static void setThermostatUpdatedInSettings(Context context, boolean updated) {
		getPrefs(context).edit().putBoolean(THERMOSTAT_UPDATED_IN_SETTINGS, updated).commit();
	}

	/**
	 * This key and the system name key are only written here; nothing in this class reads them
	 * back.
	 */
	public static void storeGatewaySno(Context context, String gatewaySno) {
		getPrefs(context).edit().putString(GATEWAY_SNO, gatewaySno).commit();
	}

	public static void storeSystemName(Context context, String systemName) {
		getPrefs(context).edit().putString(SYSTEM_NAME, systemName).commit();
	}
}
