package com.cynebex.icomfort.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.icomfort.TestSupport;
import com.cynebex.icomfort.builder.ThermostatBuilder;
import com.cynebex.icomfort.model.Thermostat;
import com.cynebex.icomfort.restapi.CynebexRequestThermostat;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.utils.IcomfortPreferencesManager;
import com.prilero.androidshared.db.DbServiceTest;
import com.prilero.androidshared.utils.AbstractHttpHelper;
import com.prilero.androidshared.utils.MMPrefs;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.ThermostatServiceStandIn;

/** Steps the screen tests share: a fresh app and service, a stored login, screens and what they start or show. */
final class Screens {

    private Screens() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Once the last test's requests and their handlers have run (see settled), so none reaches
     * this test's store or shows its dialog: a fresh local store, no dialog flag left over, and
     * the service stand-in reset from its seed.
     */
    static ThermostatServiceStandIn fresh() throws Exception {
        settled();
        new DbServiceTest().restartApp();
        MMPrefs.isAlertshown = false;
        return TestSupport.service();
    }

    /** Waits until the running task (the app starts every task with AsyncTask.execute, whose serial executor holds it in mActive) and the handlers it posted have run. */
    static void settled() {
        TestSupport.idleUntil(() -> ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** What the login screen stores for a signed-in user, and the credentials it gives the requests. */
    static void signIn(String user, String password) {
        AbstractHttpHelper.adminUsername = user;
        AbstractHttpHelper.adminPassword = password;
        IcomfortPreferencesManager.storeUsername(app(), user);
        IcomfortPreferencesManager.storePassword(app(), password);
        IcomfortPreferencesManager.setStayUserLoggedIn(app(), true);
    }

    /** The login screen as the splash opens it, with the fields typed in and Log In tapped. */
    static LoginActivity logIn(String user, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.username_txt)).setText(user);
        ((TextView) login.findViewById(R.id.password_txt)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    /** The next Intent the screen started, waiting for the requests before it. */
    static Intent started(Activity from) {
        assertTrue(TestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen the Intent names, checking it is the expected one. */
    static <T extends Activity> T follow(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The newest dialog once one other than the given one is showing. */
    static Dialog dialogAfter(Dialog previous) {
        assertTrue(TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /** Title and message of a framework or support AlertDialog, as "title: message". */
    static String text(Dialog dialog) {
        if (dialog instanceof android.app.AlertDialog) {
            return shadowOf((android.app.AlertDialog) dialog).getTitle() + ": " + shadowOf((android.app.AlertDialog) dialog).getMessage();
        }
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        return title.getText() + ": " + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /** The rows' first text, once the list has rows. */
    static String rows(Activity screen) {
        ListView list = screen.findViewById(R.id.list);
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView first = (TextView) ((android.view.ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(0);
            rows.append(i == 0 ? "" : ", ").append(first.getText());
        }
        return rows.toString();
    }

    /** The gateway's zones as the list screens get them, through the real request and builder. */
    static List<Thermostat> zones(String gateway) {
        CynebexRequestThermostat request = new CynebexRequestThermostat();
        request.gatewaySerialNumber = gateway;
        request.requestType = ThermostatBuilder.WebRequestTypeThermostat.GetThermostat;
        request.requestDelegate = new ThermostatBuilder();
        return request.requestDelegate.<Thermostat>execute(request).entities;
    }

    static void tapRow(Activity screen, int position) {
        shadowOf((ListView) screen.findViewById(R.id.list)).performItemClick(position);
    }
}
