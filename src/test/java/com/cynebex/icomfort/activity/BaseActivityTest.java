/*
 * Covers what every screen shares, using the buildings list and the help screen as hosts. It
 * checks the options menu's help and logout items and how failed requests become dialogs: a
 * changed password, a 401 at login, a 500 and no network. It also checks the runtime permission
 * flow, where a denial offers the app's settings page. Dialog checks are chained through
 * dialogAfter(previous), so each step waits for a new dialog rather than rereading the one before.
 */
package com.cynebex.icomfort.activity;

import static com.cynebex.icomfort.activity.Screens.app;
import static com.cynebex.icomfort.activity.Screens.dialogAfter;
import static com.cynebex.icomfort.activity.Screens.follow;
import static com.cynebex.icomfort.activity.Screens.signIn;
import static com.cynebex.icomfort.activity.Screens.started;
import static com.cynebex.icomfort.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.TestSupport;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.utils.IcomfortPreferencesManager;
import com.prilero.androidshared.utils.CynebexRuntimePermission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import standin.ThermostatServiceStandIn;

/** On any screen: the menu's help and logout, session errors and runtime permissions. */
@RunWith(AppTestRunner.class)
public class BaseActivityTest {

    private ThermostatServiceStandIn service;

    @Before
    @After
    public void fresh() throws Exception {
        service = Screens.fresh();
    }

    /**
     * Signs in and opens the buildings list, which sends its request as soon as it is set up. The
     * password chosen decides the service's answer: "changed" gives the password-changed reply.
     */
    private static BuildingsListActivity buildings(String user, String password) {
        signIn(user, password);
        return Screens.start(BuildingsListActivity.class);
    }

    private static String row(HelpActivity help, int id) {
        return ((TextView) help.findViewById(id)).getText().toString();
    }

    @Test
    public void helpOpensFromTheMenuAndShowsTheValuesItIsGiven() {
        BuildingsListActivity list = buildings("alice", "alice123");
        shadowOf(list).clickMenuItem(R.id.options_help);
        HelpActivity plain = follow(started(list), HelpActivity.class);
        // Opened from the menu with no extras, so the program row is empty.
        assertEquals("", row(plain, R.id.help_program_txt));

        // The extras as the thermostat screen passes them; the heat and cool values go in as
        // doubles.
        Intent fromThermostat = new Intent(app(), HelpActivity.class).putExtra("programSpinnerText", "Summer")
                .putExtra("fanSpinnerText", "auto").putExtra("PROGRAM_SCHEDULE_MODE", "1").putExtra("OPERATION_MODE", "3")
                .putExtra("AWAY_MODE", "0").putExtra("HEAT_VALUE", 68.0).putExtra("COOL_VALUE", 76.5).putExtra("TEMP_MODE", "0");
        HelpActivity help = Screens.start(HelpActivity.class, fromThermostat);
        assertTrue(row(help, R.id.help_program_txt).endsWith("Summer"));
        assertTrue(row(help, R.id.help_fan_txt).endsWith("auto"));
        // Both setpoints appear in the row as formatted doubles.
        assertTrue(row(help, R.id.help_setpoints_txt).contains("68.0") && row(help, R.id.help_setpoints_txt).contains("76.5"));
    }

    @Test
    public void logoutClearsTheLoginAndTheBuildingsScreenSendsToLogin() {
        BuildingsListActivity list = buildings("alice", "alice123");
        shadowOf(list).clickMenuItem(R.id.options_logout);
        Intent next = started(list);
        // CLEAR_TOP drops the screens above the target rather than stacking another one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("", IcomfortPreferencesManager.getUsername(app()));
        assertFalse(IcomfortPreferencesManager.isStayUserLoggedInChecked(app()));
        // The logout Intent reopens the buildings list, which now finds no stored login and starts
        // the login screen.
        follow(started(follow(next, BuildingsListActivity.class)), LoginActivity.class);
    }

    @Test
    public void passwordChangedLogsOutAndOtherFailuresShowDialogs() {
        BuildingsListActivity list = buildings("alice", "changed");
        // A null previous dialog accepts whatever dialog shows first.
        AlertDialog changed = (AlertDialog) dialogAfter(null);
        assertEquals("Password Changed: Your password has changed. Please log in again.", text(changed));
        changed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the password dialog logs out: the buildings list is started again and the stored
        // username is cleared.
        assertEquals(BuildingsListActivity.class.getName(), started(list).getComponent().getClassName());
        assertEquals("", IcomfortPreferencesManager.getUsername(app()));

        // The login screen takes a 401 as an invalid login; any screen shows a 500 as a server error.
        service.failWith(401);
        Screens.logIn("alice", "alice123");
        Dialog invalid = dialogAfter(changed);
        assertEquals("Invalid Login: The username or password is not valid.", text(invalid));
        ((AlertDialog) invalid).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        service.failWith(500);
        buildings("alice", "alice123");
        Dialog failed = dialogAfter(invalid);
        assertEquals("Server Error: The server is not responding. Please try again later.", text(failed));
        // The service is reset so that a request would succeed again. The next dialog can then
        // only come from the network check.
        service.reset();

        // Kept so the end of the test can prove that no request went out while offline.
        int sent = service.requests().size();
        // A null active network makes the device look offline to the app.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((AlertDialog) failed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the server-error dialog to close before the next screen opens, so the dialog
        // found next is the new one.
        assertTrue(TestSupport.idleUntil(() -> !failed.isShowing()));
        buildings("alice", "alice123");
        assertEquals("No Internet Connection: Please check your network connection and try again.", text(dialogAfter(failed)));
        // The count is unchanged, so the offline check happens before any request is sent.
        assertEquals(sent, service.requests().size());
    }

    @Test
    public void permissionIsAskedWithItsCodeAndAFinalDenialLeadsToSettings() {
        HelpActivity screen = Screens.start(HelpActivity.class);
        // Asks for the phone permission through the shared helper, which passes the phone request
        // code to the framework.
        new CynebexRuntimePermission(screen).RequestPhonePermissions();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(screen.getResources().getInteger(R.integer.phone_request_code), asked.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);

        // Feeds the denial back as the framework would report it.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // This dialog is a support AlertDialog, not the framework one, hence the cast below.
        Dialog denied = dialogAfter(null);
        assertTrue(text(denied).contains("Phone"));
        ((android.support.v7.app.AlertDialog) denied).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens this package's app details page in system settings.
        Intent settings = started(screen);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());

        // The same handler given the storage code shows a dialog naming Storage, so the dialog's
        // wording follows the request code.
        screen.onRequestPermissionsResult(screen.getResources().getInteger(R.integer.storage_request_code),
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(text(dialogAfter(denied)).contains("Storage"));
    }
}
