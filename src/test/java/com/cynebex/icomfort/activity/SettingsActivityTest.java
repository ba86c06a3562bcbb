/*
 * Tests the settings screen opened in two ways: from a list screen, where it shows the version and
 * the about link, and from the thermostat screen, with the first zone and the full zone list as
 * JSON extras. The program checkbox fetches and saves program info through the service, and Back
 * returns the updated zones as the activity result. The demo user's program info is made in the
 * app without requests, and "need help" returns the zones with a flag. The about screen loads the
 * URL the service supplies.
 */
package com.cynebex.icomfort.activity;

import static com.cynebex.icomfort.activity.Screens.app;
import static com.cynebex.icomfort.activity.Screens.follow;
import static com.cynebex.icomfort.activity.Screens.signIn;
import static com.cynebex.icomfort.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.TestSupport;
import com.cynebex.icomfort.builder.ThermostatBuilder;
import com.cynebex.icomfort.model.Thermostat;
import com.cynebex.icomfort.root.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.ThermostatServiceStandIn;

/** The settings screen, the about screen and the settings side of "need help". */
@RunWith(AppTestRunner.class)
public class SettingsActivityTest {

    /**
     * Encodes zones into the extras and decodes the zones the screen returns.
     */
    private final ThermostatBuilder builder = new ThermostatBuilder();
    /**
     * Replaced by fresh before each test; used to fail, reset and count the service's requests.
     */
    private ThermostatServiceStandIn service;

    @Before
    @After
    public void fresh() throws Exception {
        service = Screens.fresh();
    }

    /** Settings as the thermostat screen opens it for the user's first zone. */
    private SettingsActivity fromThermostatScreen(String user, String gateway) {
        // Fetches the gateway's zones through the real request, then passes the first zone and the
        // whole list as JSON, as the thermostat screen does.
        signIn(user, user + "123");
        List<Thermostat> zones = Screens.zones(gateway);
        return Screens.start(SettingsActivity.class, new Intent(app(), SettingsActivity.class)
                .putExtra("thermostatJSON", builder.getJSONFromThermostat(zones.get(0)))
                .putExtra("thermostatListJSON", builder.getJSONFromThermostatList(zones)));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Back as the user presses it: the zones it returns, or null while Back is held. */
    private List<Thermostat> back(SettingsActivity settings) {
        // Sends only the key-down event. The screen finishes with a result only when it is ready,
        // so a null return means Back was held, e.g. while program requests are still running.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(settings).getResultIntent();
        return settings.isFinishing() && result != null ? builder.getThermostatListFromJson(result.getStringExtra("thermostatJSON")) : null;
    }

    @Test
    public void fromAListScreenShowsTheVersionAndOpensAbout() {
        signIn("alice", "alice123");
        BuildingsListActivity buildings = Screens.start(BuildingsListActivity.class);
        shadowOf(buildings).clickMenuItem(R.id.options_settings);
        SettingsActivity settings = follow(started(buildings), SettingsActivity.class);
        // The version row reads the app's version name.
        assertEquals("1.0", text(settings, R.id.settings_version_value));
        // With no thermostat extras, the thermostat section is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_thermostat_layout).getVisibility());
        settings.findViewById(R.id.settings_about_Layout).performClick();
        Intent about = started(settings);
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        // The about URL is the service's base URL with its last path segment removed, plus
        // "/about.html".
        assertEquals(service.baseUrl().replaceAll("/[^/]*$", "") + "/about.html", about.getDataString());

        // A service that answers without the URL: the not-responding toast, nothing opened.
        service.failWith(200);
        settings.findViewById(R.id.settings_about_Layout).performClick();
        assertTrue(TestSupport.idleUntil(() -> "The server is not responding. Please try again later.".equals(ShadowToast.getTextOfLatestToast())));
        // Nothing was started, so a failed lookup opens no page.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void programCheckboxSendsProgramInfoAndBackReturnsTheZones() {
        SettingsActivity settings = fromThermostatScreen("alice", "GW100001");
        assertEquals("Manual Mode", text(settings, R.id.mode_label_txt));
        assertEquals("Fahrenheit", text(settings, R.id.unit_label_txt));
        settings.findViewById(R.id.settings_mode_checkbox).performClick();
        // Right after the click, Back is held because the program-info requests are still running.
        assertEquals(null, back(settings));
        // The label changes only once the fetch and save have finished.
        assertTrue(TestSupport.idleUntil(() -> text(settings, R.id.mode_label_txt).equals("Program Mode")));
        // The program info for schedule 1 is fetched first, then saved with a PUT.
        assertTrue(service.requests().stream().anyMatch(r -> r.contains("/GetThermostatProgramInfo?") && r.contains("schedulenumber=1")));
        assertTrue(service.requests().stream().anyMatch(r -> r.startsWith("PUT") && r.contains("/SetThermostatProgramInfo")));
        List<Thermostat> zones = back(settings);
        // Both the zones Back returns and a fresh fetch from the service now show program mode
        // "1".
        assertEquals("1", zones.get(0).getProgramScheduleMode());
        assertEquals("1", Screens.zones("GW100001").get(0).getProgramScheduleMode());

        // A program-info reply without its status: the box and the zone go back to manual, and Back returns them.
        SettingsActivity unanswered = fromThermostatScreen("bob", "GW200001");
        // A 200 reply with an empty body, so the program info carries no status.
        service.failWith(200, new java.util.HashMap<>());
        unanswered.findViewById(R.id.settings_mode_checkbox).performClick();
        assertTrue(TestSupport.idleUntil(() -> "Unable to GetProgramInfo".equals(ShadowToast.getTextOfLatestToast())));
        // On that failure the checkbox is unchecked again and the zone stays in manual mode "0".
        assertFalse(((CheckBox) unanswered.findViewById(R.id.settings_mode_checkbox)).isChecked());
        assertEquals("0", back(unanswered).get(0).getProgramScheduleMode());
        // Reset so the next screen's zone fetch succeeds.
        service.reset();

        SettingsActivity again = fromThermostatScreen("alice", "GW100001");
        again.findViewById(R.id.settings_alerts_Layout).performClick();
        // The alerts row opens the alerts screen, with the gateway serial under the "gatewaySNo"
        // extra.
        Intent alerts = started(again);
        assertEquals(AlertsActivity.class.getName(), alerts.getComponent().getClassName());
        assertEquals("GW100001", alerts.getStringExtra("gatewaySNo"));
    }

    @Test
    public void demoUserProgramInfoComesFromTheAppNotTheService() {
        SettingsActivity settings = fromThermostatScreen("demo", "GW900001");
        // Recorded to prove that the demo path sends no request.
        int sent = service.requests().size();
        ((CheckBox) settings.findViewById(R.id.settings_mode_checkbox)).performClick();
        // The label changes at once, with no wait, because no request is involved.
        assertEquals("Program Mode", text(settings, R.id.mode_label_txt));
        List<Thermostat> zones = back(settings);
        assertEquals(sent, service.requests().size());
        assertEquals(2, zones.size());
        // The demo zones' setpoints come from data in the app: 68 heat and 78 cool.
        assertEquals(68.0, zones.get(0).getHeatSetPoint(), 0);
        assertEquals(78.0, zones.get(0).getCoolSetPoint(), 0);
    }

    @Test
    public void needHelpReturnsTheZoneListInHelpMode() {
        SettingsActivity settings = fromThermostatScreen("alice", "GW100001");
        settings.findViewById(R.id.settings_help_Layout).performClick();
        // "Need help" finishes the screen at once with RESULT_OK.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra("settings_need_help", false));
        // The result holds the help flag and all three zones from the list extra.
        assertEquals(3, builder.getThermostatListFromJson(result.getStringExtra("thermostatJSON")).size());
    }

    @Test
    public void aboutScreenLoadsTheUrlTheServiceGives() {
        signIn("alice", "alice123");
        AboutActivity about = Screens.start(AboutActivity.class);
        WebView page = (WebView) about.findViewById(R.id.about_webview);
        // Waits for the load, because the URL arrives through a request sent when the screen
        // opens.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/about.html"));
        assertFalse(service.requests().isEmpty());
    }
}
