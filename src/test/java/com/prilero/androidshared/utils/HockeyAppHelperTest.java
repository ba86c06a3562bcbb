package com.prilero.androidshared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.activity.AlertDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The update check hands the activity and the app id to the served HockeySDK. */
@RunWith(AppTestRunner.class)
public class HockeyAppHelperTest {

    @Test
    public void checkForUpdatesRegistersWithTheSdk() {
        AlertDetailActivity activity = Robolectric.buildActivity(AlertDetailActivity.class).setup().get();
        try {
            new HockeyAppHelper(activity).checkForUpdates();
            fail("the SDK accepted the placeholder app id");
        } catch (IllegalArgumentException e) {
            // The first commit's id is a placeholder to fill in; the SDK's own check refuses it.
            assertEquals("App ID length must be 32 characters.", e.getMessage());
        }
    }
}
