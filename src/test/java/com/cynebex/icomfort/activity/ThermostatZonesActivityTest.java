/*
 * Exercises ThermostatZonesActivity under Robolectric against a thermostat service whose received
 * requests the tests inspect and whose zone values they can change. Each test signs a user in,
 * fetches a gateway's zones with Screens.zones and opens the screen with those zones as intent
 * extras. The lookup lists that the spinners need are loaded before the screen opens. User actions
 * are simulated by clicking views, selecting spinner items or turning set-point wheels. The tests
 * then wait through request for the matching service call, or poll the views for the values shown.
 * Replies arrive asynchronously, so the checks go through TestSupport.idleUntil, TestSupport.poll
 * or settle rather than reading once.
 */
package com.cynebex.icomfort.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.TestSupport;
import com.cynebex.icomfort.builder.ThermostatBuilder;
import com.cynebex.icomfort.model.HorizontalPager;
import com.cynebex.icomfort.model.MultiDirectionSlidingDrawer;
import com.cynebex.icomfort.model.Thermostat;
import com.cynebex.icomfort.model.ThermostatIO;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.utils.ThermostatLookupInfoManager;
import com.cynebex.icomfort.view.customspinner.CustomSpinnerView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ThermostatServiceStandIn;

/** The thermostat screen against the service stand-in. */
@RunWith(AppTestRunner.class)
public class ThermostatZonesActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Turns zone lists into the JSON intent extra and copies single zones by round-tripping them
     * through JSON.
     */
    private final ThermostatBuilder builder = new ThermostatBuilder();
    /**
     * Replaced by Screens.fresh before and after each test, so each test reads the requests of its
     * own run.
     */
    private ThermostatServiceStandIn service;

    @Before
    @After
    public void restartApp() throws Exception {
        service = Screens.fresh();
    }

    /** Logs the user in as the login screen does and gets the gateway's zones through the real builder. */
    private static List<Thermostat> zones(String user, String gateway) {
        // The password is the user name followed by "123", as in alice/alice123.
        Screens.signIn(user, user + "123");
        return Screens.zones(gateway);
    }

    /** Opens the screen as SystemsListActivity does (lookup info first), once the set-point range is shown. */
    private ThermostatZonesActivity open(List<Thermostat> zones) {
        String gateway = zones.get(0).getGatewaySN();
        // fanModeList is a static list, so it is cleared first; the wait below can then only end
        // once this gateway's lookup info has been stored.
        ThermostatLookupInfoManager.fanModeList.clear();
        ThermostatLookupInfoManager.getInstance().storeThermostatLookupInfo(app, gateway);
        // Fails the test if the fan-mode list never fills.
        assertTrue(TestSupport.idleUntil(() -> !ThermostatLookupInfoManager.fanModeList.isEmpty()));
        // A single zone is sent as one thermostat JSON and several zones as a JSON list, which are
        // the two forms the extra takes here.
        Intent intent = new Intent(app, ThermostatZonesActivity.class)
                .putExtra("thermostatJSON", zones.size() > 1 ? builder.getJSONFromThermostatList(zones) : builder.getJSONFromThermostat(zones.get(0)))
                .putExtra("gatewaySN", gateway).putExtra("systemName", "Home")
                .putExtra("prefTemp", zones.get(0).getPrefTemperatureUnits());
        ThermostatZonesActivity screen = Robolectric.buildActivity(ThermostatZonesActivity.class, intent).setup().get();
        // The heat wheel only holds more than one label once the set-point range has arrived, so
        // every test starts from a screen whose data is loaded.
        assertTrue(TestSupport.idleUntil(() -> heat(screen).getDisplayedValues().length > 1));
        return screen;
    }

    private static View page(ThermostatZonesActivity screen, int i) {
        // Child i of the main pager is the page for the i-th zone passed to open; for example,
        // page 2 is the one reached by tapping zone 3 in the curtain.
        return ((HorizontalPager) screen.findViewById(R.id.mainpager)).getChildAt(i);
    }

    private static CustomSpinnerView heat(ThermostatZonesActivity screen) {
        // findViewById searches the pager's children in order, so this returns the first page's
        // wheel.
        return screen.findViewById(R.id.mainpager).findViewById(R.id.heat_to_spinner);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Index of the active dot in a dots row. */
    private static int activeDot(View dots) {
        LinearLayout row = (LinearLayout) dots;
        // Each dot is a LinearLayout wrapping an ImageView, and the active one is recognised by
        // the drawable resource it was created from; with three dots and the third one active this
        // returns 2, and it returns -1 if none is active.
        for (int i = 0; i < row.getChildCount(); i++) {
            ImageView dot = (ImageView) ((LinearLayout) row.getChildAt(i)).getChildAt(0);
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.page_circle_active) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void showsZonePagesDotsAndCurtain() {
        ThermostatZonesActivity screen = open(zones("alice", "GW100001"));
        // Alice's GW100001 has three zones, so there are three pages and three dots.
        assertEquals(3, ((HorizontalPager) screen.findViewById(R.id.mainpager)).getChildCount());
        assertEquals("71", text(page(screen, 0), R.id.thermostat_currentIndoorTemp));
        assertEquals("40%", text(page(screen, 0), R.id.humidity_value_txt));
        assertEquals("Heating", text(page(screen, 0), R.id.thermostat_system_status_txt));
        assertEquals("Cooling", text(page(screen, 1), R.id.thermostat_system_status_txt));
        assertEquals("Waiting", text(page(screen, 2), R.id.thermostat_system_status_txt));
        assertEquals(3, ((LinearLayout) screen.findViewById(R.id.ll_dots)).getChildCount());
        assertEquals("Office", text(screen, R.id.zone3_tv_name));
        assertEquals("68", text(screen, R.id.zone3_heat_pnt));
        // Curtain rows are shown only for zones that exist, so row 3 is visible and row 4 is
        // hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.LL_Zone3_main_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.LL_Zone4_main_layout).getVisibility());
        MultiDirectionSlidingDrawer curtain = (MultiDirectionSlidingDrawer) screen.findViewById(R.id.drawer);
        curtain.open();
        assertTrue(curtain.isOpened());
        // Tapping zone 3 in the curtain must scroll the pager to page index 2, move the active dot
        // there and close the curtain.
        screen.findViewById(R.id.FL_zone3_curtain).performClick();
        // The scroll runs over animation frames and sets nothing a wait could watch, so the test
        // runs a second of frames instead.
        settle();
        assertEquals(2, activeDot(screen.findViewById(R.id.ll_dots)));
        HorizontalPager pager = (HorizontalPager) screen.findViewById(R.id.mainpager);
        // The width check stops a zero-width pager from passing, since a scroll of 0 would then
        // equal 2 × 0.
        assertTrue(pager.getWidth() > 0 && pager.getScrollX() == 2 * pager.getWidth());
        assertFalse(curtain.isOpened());
    }

    @Test
    public void curtainPagesBeyondFourZonesAndNoCurtainForOneZone() {
        List<Thermostat> zones = zones("bob", "GW200002");
        for (String number : new String[] {"6", "7"}) {
            // Copying through JSON gives a separate Thermostat, so setting the copy's zone number
            // leaves zones.get(5) unchanged.
            Thermostat copy = builder.getThermostatFromJson(builder.getJSONFromThermostat(zones.get(5)));
            copy.setZoneNumber(number);
            zones.add(copy);
        }
        ThermostatZonesActivity screen = open(zones);
        HorizontalPager curtain = (HorizontalPager) screen.findViewById(R.id.pager);
        // Beyond four zones the curtain gets a second page, and the fifth and later zones are
        // listed there.
        assertEquals(2, curtain.getChildCount());
        assertEquals("Basement", text(curtain.getChildAt(1), R.id.zone6_tv_name));
        assertEquals(View.VISIBLE, curtain.getChildAt(1).findViewById(R.id.LL_Zone7_main_layout).getVisibility());
        curtain.getChildAt(1).findViewById(R.id.FL_zone7_curtain).performClick();
        // Curtain labels count from 1 and dots count from 0, so tapping zone 7 makes dot 6 active.
        assertEquals(6, activeDot(screen.findViewById(R.id.ll_dots)));
        // The curtain has its own dots row, with one dot per curtain page.
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.zones_ll_dots)).getChildCount());

        screen = open(zones("bob", "GW200001"));
        // For bob's GW200001 the curtain is gone, the zone dots are hidden, and the title shows
        // the "Home" systemName that open passes.
        assertEquals(View.GONE, screen.findViewById(R.id.drawer).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_dots).getVisibility());
        assertEquals("Home", text(screen, R.id.ab_title_bar));
    }

    private static CustomSpinnerView cool(ThermostatZonesActivity screen) {
        return screen.findViewById(R.id.mainpager).findViewById(R.id.cool_to_spinner);
    }

    /** Turns the wheel to the temperature as a user's tap does: NumberPicker reports the new value. */
    private static void move(CustomSpinnerView wheel, int degrees) {
        // The wheel's value is a position in its displayed labels, so 70 degrees is looked up as
        // the label "70°" and its index is used.
        int old = wheel.getValue();
        int position = Arrays.asList(wheel.getDisplayedValues()).indexOf(degrees + "\u00B0");
        wheel.setValue(position);
        // NumberPicker.setValue does not notify the listener, so the listener is called by hand
        // with the old and new positions, as a user's turn would do.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, position);
    }

    /** Waits for the service to get a request naming every part, and returns it. */
    private String request(String... parts) {
        String[] found = new String[1];
        // Scans every request received so far, not just new ones, so an earlier matching request
        // also ends the wait; on a timeout the failure message lists all requests.
        assertTrue(String.join(" ", parts) + " in " + service.requests(), TestSupport.idleUntil(() -> {
            for (String request : service.requests()) {
                if (Arrays.stream(parts).allMatch(request::contains)) {
                    found[0] = request;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    private static void pick(ThermostatZonesActivity screen, int spinnerId, String item) {
        Spinner spinner = screen.findViewById(R.id.mainpager).findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // The loop does not stop at the first match, so if an item appears twice the last one
            // is selected.
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i, false);
            }
        }
        // Selections reach the screen's listener on a later looper pass, so this waits until the
        // spinner reports the item.
        TestSupport.idleUntil(() -> item.equals(spinner.getSelectedItem()));
    }

    @Test
    public void setPointsKeepTheGapAndReachTheService() {
        ThermostatZonesActivity screen = open(zones("alice", "GW100001"));
        // Moving cool to 70 sends the current heat point 67 together with it.
        move(cool(screen), 70);
        request("SetThermostatInfo", "\"heatSetPoint\":67.0", "\"coolSetPoint\":70.0");
        move(heat(screen), 66);
        request("SetThermostatInfo", "\"heatSetPoint\":66.0", "\"coolSetPoint\":70.0");
        // Heat 66 keeps the 70 cool point, but heat 69 would leave less than the 3-degree gap that
        // 67/70 kept, so cool rises to 72 in the same request.
        move(heat(screen), 69);
        request("SetThermostatInfo", "\"heatSetPoint\":69.0", "\"coolSetPoint\":72.0");
        assertTrue(TestSupport.poll(() -> text(screen, R.id.zone1_heat_pnt).equals("69")));
        assertEquals("72", text(screen, R.id.zone1_cool_pnt));
        // Zone 2 keeps its 76 cool point, so only the moved zone changes.
        assertEquals("76", text(screen, R.id.zone2_cool_pnt));
    }

    @Test
    public void operationModeAndProgramSchedule() {
        ThermostatZonesActivity screen = open(zones("alice", "GW100001"));
        pick(screen, R.id.thermostat_spinner_programmmode, "cool only");
        // Choosing "cool only" sends operationMode "2" for zone "0" and then hides the heat wheel.
        request("SetThermostatInfo", "\"operationMode\":\"2\"", "\"zoneNumber\":\"0\"");
        assertEquals(View.INVISIBLE, heat(screen).getVisibility());
        assertEquals(View.VISIBLE, cool(screen).getVisibility());

        // After the service marks zone 0 with programScheduleMode 1, a newly opened screen's mode
        // spinner must hold four entries.
        service.setZoneValue("GW100001", "0", "programScheduleMode", "1");
        screen = open(zones("alice", "GW100001"));
        // screen is reassigned, so the lambdas below capture this effectively final copy.
        ThermostatZonesActivity programScreen = screen;
        assertTrue(TestSupport.idleUntil(() -> ((Spinner) programScreen.findViewById(R.id.mainpager)
                .findViewById(R.id.thermostat_spinner_programmmode)).getCount() == 4));
        pick(screen, R.id.thermostat_spinner_programmmode, "Winter");
        // Picking "Winter" fetches schedule 2, sends its 70/80 set points with selection "2", and
        // zone 1 then shows 70.
        request("GetThermostatProgramInfo", "schedulenumber=2");
        request("SetThermostatProgramInfo", "\"heatSetPoint\":70.0", "\"coolSetPoint\":80.0", "\"programScheduleSelection\":\"2\"");
        assertTrue(TestSupport.idleUntil(() -> text(programScreen, R.id.zone1_heat_pnt).equals("70")));
    }

    @Test
    public void fanMode() {
        ThermostatZonesActivity screen = open(zones("alice", "GW100001"));
        pick(screen, R.id.thermostat_spinner_fan, "circulate");
        request("SetThermostatInfo", "\"fanMode\":\"2\"");
    }

    @Test
    public void awayAndCancel() {
        ThermostatZonesActivity screen = open(zones("alice", "GW100001"));
        page(screen, 0).findViewById(R.id.thermostat_btn_away).performClick();
        // The away button must fetch program schedule 5 and send awaymode=1 for zone 0 with heat
        // 62.0 and cool 85.0.
        request("GetThermostatProgramInfo", "schedulenumber=5");
        request("SetThermostatAwayMode", "zonenumber=0", "awaymode=1", "heatsetpoint=62.0", "coolsetpoint=85.0");
        assertTrue(TestSupport.idleUntil(() -> page(screen, 0).findViewById(R.id.away_btn_trasparent) != null));
        assertEquals("System is in away mode", text(page(screen, 0), R.id.thermostat_system_status_txt_trasparent));
        page(screen, 0).findViewById(R.id.away_btn_trasparent).performClick();
        request("SetThermostatAwayMode", "zonenumber=0", "awaymode=0");
        // findViewById returns null once the away panel has been removed from the page.
        assertEquals(null, page(screen, 0).findViewById(R.id.thermostat_away_mode_transparent_panel));
        // Cancelling away must bring zone 1 back to its earlier 68/76 set points.
        assertTrue(TestSupport.idleUntil(() -> text(screen, R.id.zone1_heat_pnt).equals("68")));
        assertEquals("76", text(screen, R.id.zone1_cool_pnt));
    }

    /** Runs the main looper and its frames for a second, for replies that change nothing a test can wait on. */
    private static void settle() {
        // This runs on wall-clock time: each pass advances the looper by 16 ms, about one frame,
        // and the lambda returns true only after a real second has passed.
        long end = System.currentTimeMillis() + 1000;
        TestSupport.idleUntil(() -> {
            TestSupport.advance(16);
            return System.currentTimeMillis() > end;
        });
    }

    @Test
    public void cancellingAwayOnOneZoneLeavesTheOtherZonesPanelAlone() {
        // Both zone 0 and zone 1 start in away mode, so both pages have an away panel.
        service.setZoneValue("GW100001", "0", "awayMode", "1");
        service.setZoneValue("GW100001", "1", "awayMode", "1");
        ThermostatZonesActivity screen = open(zones("alice", "GW100001"));
        // Switching to page 2 first means the cancel below is tapped on the second zone's own
        // panel.
        screen.findViewById(R.id.FL_zone2_curtain).performClick();
        settle();
        page(screen, 1).findViewById(R.id.away_btn_trasparent).performClick();
        request("SetThermostatAwayMode", "zonenumber=1", "awaymode=0");
        settle();
        screen.findViewById(R.id.FL_zone1_curtain).performClick();
        settle();
        android.view.ViewGroup body = page(screen, 0).findViewById(R.id.thermostat_body_layout);
        // The first page must keep its two-child body, with its panel in place, while the second
        // page's panel is gone.
        assertEquals(2, body.getChildCount());
        assertEquals(null, page(screen, 1).findViewById(R.id.thermostat_away_mode_transparent_panel));
    }

    @Test
    public void modeNamesMissingFromTheLookupAreNotSent() {
        List<Thermostat> zones = zones("alice", "GW100001");
        // Without zone 0, the screen opens on the gateway's second zone.
        zones.remove(0);
        ThermostatZonesActivity screen = open(zones);
        pick(screen, R.id.thermostat_spinner_programmmode, "cool only");
        settle();
        // No request can be waited for when none should be sent, so the check comes after settle
        // has let any reply run.
        assertTrue(service.requests().stream().noneMatch(r -> r.contains("SetThermostatInfo")));
    }

    @Test
    public void demoAwayIsLocalAndCancelRestoresSetPoints() {
        ThermostatZonesActivity screen = open(zones("demo", "GW900001"));
        // Counted after open, so only requests caused by the away taps would change the total.
        int sent = service.requests().size();
        page(screen, 0).findViewById(R.id.thermostat_btn_away).performClick();
        assertTrue(TestSupport.idleUntil(() -> page(screen, 0).findViewById(R.id.away_btn_trasparent) != null));
        page(screen, 0).findViewById(R.id.away_btn_trasparent).performClick();
        // ThermostatIO reads the zones stored for this context, so the demo cancel must have
        // written away mode "0" and the 68/76 set points there.
        Thermostat zone = new ThermostatIO().getThermostatsList(screen).get(0);
        assertEquals("0", zone.getAwayMode());
        assertEquals(68.0, zone.getHeatSetPoint(), 0);
        assertEquals(76.0, zone.getCoolSetPoint(), 0);
        // The demo user's away and cancel must not send any request.
        assertEquals(sent, service.requests().size());
    }

    @Test
    public void pollShowsChangesAndBadConnectionShowsOfflinePanel() {
        ThermostatZonesActivity screen = open(zones("alice", "GW100001"));
        // A change made at the service must appear on the page after a refresh, which
        // TestSupport.poll waits through.
        service.setZoneValue("GW100001", "0", "indoorTemperature", 75.0);
        assertTrue(TestSupport.poll(() -> text(page(screen, 0), R.id.thermostat_currentIndoorTemp).equals("75")));
        // A BAD connection status must bring up the offline panel and hide the curtain.
        service.setZoneValue("GW100001", "0", "connectionStatus", "BAD");
        assertTrue(TestSupport.poll(() -> screen.findViewById(R.id.thermostat_offline_mode_transparent_panel) != null));
        assertEquals(View.GONE, screen.findViewById(R.id.drawer).getVisibility());
        // The first tap has no CALL_PHONE permission and only asks for it; after the grant, the
        // second tap starts an ACTION_CALL with a tel: URI.
        screen.findViewById(R.id.phone_number).performClick();
        TestSupport.idleUntil(() -> shadowOf(screen).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.findViewById(R.id.phone_number).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getData().toString().startsWith("tel:"));
    }

    /** The alerts dialog once it shows. */
    private static AlertDialog alertDialog() {
        // Waits for the newest AlertDialog to be showing, then checks that its title is the
        // critical-alert one.
        assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have a new critical alert", shadowOf(dialog).getTitle());
        return dialog;
    }

    @Test
    public void unviewedCriticalAlertShowsDialogUntilViewed() {
        open(zones("alice", "GW100001"));
        AlertDialog dialog = alertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button the screen must fetch alerts a second time; one second later
        // no newer dialog may have replaced this one.
        assertTrue(TestSupport.poll(() -> service.requests().stream().filter(r -> r.contains("GetAlerts")).count() == 2));
        settle();
        assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());

        ThermostatZonesActivity screen = open(zones("bob", "GW200001"));
        // The negative button must open AlertsActivity for this gateway, passed as the
        // "gatewaySNo" extra.
        alertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent alerts = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlertsActivity.class.getName(), alerts.getComponent().getClassName());
        assertEquals("GW200001", alerts.getStringExtra("gatewaySNo"));
    }

    /**
     * Searches the whole screen, where the other text overload searches under a given view such as
     * one page.
     */
    private static String text(ThermostatZonesActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
