/*
 * Wraps an Activity so that, when asked, it registers that Activity with the HockeyApp update
 * manager for in-app update checks.
 */
package com.prilero.androidshared.utils;

import android.app.Activity;

import net.hockeyapp.android.UpdateManager;

public class HockeyAppHelper {
    private static final String HOCKEYAPP_ID = "YOUR_HOCKEYAPP_APP_ID";
    /**
     * Compile-time switch; when false, checkForUpdates does nothing.
     */
    private static final boolean ENABLE_IN_APP_UPDATE = true;
    private static final boolean ENABLE_CRASH_REPORT = false;
    private static final Boolean ENABLE_AUTO_SEND_CRASH_REPORT = false;
    private static final boolean DISABLE_FORCE_CLOSE_DIALOG = false;
    private static final String USER_ID = null;
    private static final String USER_CONTACT = null;
    private Activity mActivity;

    public HockeyAppHelper(Activity activity) {
        this.mActivity = activity;
    }

    public void checkForCrashes() {
    }

    public void checkForUpdates() {
        if (ENABLE_IN_APP_UPDATE) {
            // Registers with the Activity passed to the constructor and the fixed app ID.
            UpdateManager.register(mActivity, HOCKEYAPP_ID);
        }
    }

}
