/*
 * Drives the app's launcher screen, the SplashActivity1 variant and the uncaught-exception handler
 * under Robolectric, checking which screen each one opens once its wait has been advanced. Every
 * test runs between two calls to Screens.fresh, so sign-in, preferences and stored setup history
 * do not carry over from one test to the next. The launch helper finds the launcher activity
 * through the package manager's launch intent instead of naming a class. The tests then take the
 * next started intent with Screens.started and check its target with follow. The one test that
 * replaces the JVM's default exception handler puts the previous one back in a finally block.
 */
package com.cynebex.icomfort.activity;

import static com.cynebex.icomfort.activity.Screens.app;
import static com.cynebex.icomfort.activity.Screens.dialogAfter;
import static com.cynebex.icomfort.activity.Screens.follow;
import static com.cynebex.icomfort.activity.Screens.signIn;
import static com.cynebex.icomfort.activity.Screens.started;
import static com.cynebex.icomfort.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.TestSupport;
import com.cynebex.icomfort.builder.AppSetupBuilder;
import com.cynebex.icomfort.builder.ThermostatBuilder;
import com.cynebex.icomfort.model.DbSyncHistory.SyncType;
import com.cynebex.icomfort.utils.CrashHandler;
import com.cynebex.icomfort.utils.IcomfortPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The launcher, its variant and the crash handler it sets. */
@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    /**
     * Runs both before and after each test, so a test that fails partway still leaves the next one
     * starting from Screens.fresh.
     */
    @Before
    @After
    public void fresh() throws Exception {
        Screens.fresh();
    }

    /** Starts the launcher activity the way the home screen does and lets its wait pass. */
    private static Activity launch() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so this follows whichever
        // activity the manifest declares rather than a fixed class.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // asSubclass fails with ClassCastException if the launcher component is not an Activity;
        // setup() drives it through create, start and resume.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        // Moves the main looper's clock 6000 ms ahead so the splash screen's delayed work up to
        // that point runs before the test reads what it started.
        TestSupport.advance(6000);
        return splash;
    }

    @Test
    public void launcherSetsUpOnceThenOpensLoginOrBuildings() throws Exception {
        Activity splash = launch();
        // With nobody signed in, the first launch must lead to LoginActivity, and the splash must
        // finish itself so that back does not return to it.
        follow(started(splash), LoginActivity.class);
        assertTrue(splash.isFinishing());
        // The first launch must have stored a DbLoaded sync-history record, which marks the setup
        // as done.
        assertNotNull(new AppSetupBuilder().getHistoryForType(SyncType.DbLoaded));

        signIn("alice", "alice123");
        // Clearing the log here means the check below only sees messages from the second launch.
        ShadowLog.clear();
        follow(started(launch()), BuildingsListActivity.class);
        // The second launch must log that the DB was already loaded, showing that setup is skipped
        // once the marker exists.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("DB has already been loaded")));

        // Left during the wait: nothing opens from the background, and the next screen opens on return.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup().pause();
        TestSupport.advance(6000);
        Screens.settled();
        // peekNextStartedActivity leaves the queue as it is, so a null here means nothing was
        // started while the activity was paused.
        assertNull(shadowOf(left.get()).peekNextStartedActivity());
        follow(started(left.resume().get()), BuildingsListActivity.class);
    }

    @Test
    public void noNetworkShowsTheShutdownDialogWhoseOkCloses() throws Exception {
        // With the active network info set to null, the app sees no connection at all.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = launch();
        Dialog dialog = dialogAfter(null);
        assertEquals("No Internet Connection: No internet connection. Shutting down.", text(dialog));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity may finish on a later looper pass after the click, so the test idles until
        // isFinishing turns true rather than checking once.
        assertTrue(TestSupport.idleUntil(splash::isFinishing));
        // Closing the app from the dialog must not open any other screen.
        assertTrue(shadowOf(splash).peekNextStartedActivity() == null);
    }

    /**
     * Starts SplashActivity1 and advances past its wait, the same way launch does for the
     * launcher.
     */
    private static Activity variant() {
        Activity splash = Screens.start(SplashActivity1.class);
        TestSupport.advance(6000);
        return splash;
    }

    @Test
    public void variantGoesThroughTheLookupsOrToTheListsOrLogin() throws Exception {
        signIn("alice", "alice123");
        // With alice signed in, the variant goes straight to the thermostat screen and carries the
        // gateway, the system name and the zones as extras.
        Intent thermostat = started(variant());
        assertEquals(ThermostatZonesActivity.class.getName(), thermostat.getComponent().getClassName());
        assertEquals("GW100001", thermostat.getStringExtra("gatewaySN"));
        assertEquals("Main Floor", thermostat.getStringExtra("systemName"));
        assertEquals("0", thermostat.getStringExtra("prefTemp"));
        // The JSON extra must parse back through ThermostatBuilder into the three zones of alice's
        // gateway.
        assertEquals(3, new ThermostatBuilder().getThermostatListFromJson(thermostat.getStringExtra("thermostatJSON")).size());

        signIn("bob", "bob123");
        follow(started(variant()), BuildingsListActivity.class);
        // With stay-logged-in turned off, the variant must go to LoginActivity even though bob
        // signed in just before.
        IcomfortPreferencesManager.setStayUserLoggedIn(app(), false);
        follow(started(variant()), LoginActivity.class);

        // Left briefly during the wait and back: the variant still goes on.
        ActivityController<SplashActivity1> returned = Robolectric.buildActivity(SplashActivity1.class).setup().pause().resume();
        TestSupport.advance(6000);
        follow(started(returned.get()), LoginActivity.class);
    }

    @Test
    public void crashHandlerLogsTheExceptionThenHandsItOn() throws Exception {
        // The default handler is global to the JVM, so it is saved here and restored in finally
        // for the tests that run after this one.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        // A one-element array lets the lambda record whatever the crash handler forwards to the
        // handler it replaced.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            launch();
            // launch must have installed a CrashHandler as the default handler, in place of the
            // recording lambda.
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("sensor read failed");
            }, "poller");
            worker.start();
            // The uncaught-exception handler runs on the worker thread before that thread dies, so
            // once join returns the forwarding has already happened.
            worker.join();
            assertEquals("sensor read failed", handedOn[0].getMessage());
            // The log entry must name both the thread ("poller") and the exception message.
            assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("poller") && log.msg.contains("sensor read failed")));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
