/*
 * Drives the buildings, systems and zones list screens against the seeded service. Rows show
 * names, and a tap either starts the next list or opens the thermostat screen with JSON extras, or
 * else shows a not-found dialog. The route depends on the seeded account: bob's first building has
 * two systems, alice's building goes straight to the thermostat screen and carol's lists systems.
 * Extras are decoded with the app's own builders, so the tests check exactly what the next screen
 * receives.
 */
package com.cynebex.icomfort.activity;

import static com.cynebex.icomfort.activity.Screens.app;
import static com.cynebex.icomfort.activity.Screens.dialogAfter;
import static com.cynebex.icomfort.activity.Screens.follow;
import static com.cynebex.icomfort.activity.Screens.rows;
import static com.cynebex.icomfort.activity.Screens.signIn;
import static com.cynebex.icomfort.activity.Screens.started;
import static com.cynebex.icomfort.activity.Screens.tapRow;
import static com.cynebex.icomfort.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.TestSupport;
import com.cynebex.icomfort.builder.SystemsBuilder;
import com.cynebex.icomfort.builder.ThermostatBuilder;
import com.cynebex.icomfort.model.HvacSystem;
import com.cynebex.icomfort.model.Thermostat;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The buildings, systems and zones lists. */
@RunWith(AppTestRunner.class)
public class ListScreensTest {

    /**
     * Decodes the thermostat JSON carried in the extras of started Intents.
     */
    private final ThermostatBuilder thermostats = new ThermostatBuilder();

    @Before
    @After
    public void fresh() throws Exception {
        Screens.fresh();
    }

    /** The buildings list as login opens it for the signed-in user. */
    private static BuildingsListActivity buildings(String user) {
        // The seeded passwords here are the user name followed by "123", e.g. "bob123".
        signIn(user, user + "123");
        return Screens.start(BuildingsListActivity.class);
    }

    @Test
    public void buildingRowsLeadToTheirSystemsOrTheThermostatScreen() {
        BuildingsListActivity bob = buildings("bob");
        assertEquals("Bob House, Bob Cabin", rows(bob));
        tapRow(bob, 0);
        Intent systems = started(bob);
        assertEquals(SystemsListActivity.class.getName(), systems.getComponent().getClassName());
        // The systems travel as a JSON string extra, decoded here with the app's SystemsBuilder.
        List<HvacSystem> house = new SystemsBuilder().getSystemListFromJson(systems.getStringExtra("systemsList"));
        assertEquals("Upstairs", house.get(0).systemName);
        assertEquals(2, house.size());
        assertEquals("B200", systems.getStringExtra("buildingId"));
        tapRow(bob, 1);
        // Bob Cabin has no systems, so the tap shows a dialog instead of starting a screen.
        assertEquals("System Not Found: No systems are associated with this account.", text(dialogAfter(null)));

        BuildingsListActivity alice = buildings("alice");
        // Called only for its wait, so that the list has loaded before the row is tapped.
        rows(alice);
        tapRow(alice, 0);
        Intent thermostat = started(alice);
        assertEquals(ThermostatZonesActivity.class.getName(), thermostat.getComponent().getClassName());
        assertEquals("Main Floor", thermostat.getStringExtra("systemName"));
        // Alice's building has a single system, which skips the systems list and passes all three
        // zones to the thermostat screen.
        assertEquals(3, thermostats.getThermostatListFromJson(thermostat.getStringExtra("thermostatJSON")).size());
    }

    @Test
    public void systemRowsOpenTheThermostatScreenOrReturnToBuildings() {
        BuildingsListActivity carol = buildings("carol");
        rows(carol);
        tapRow(carol, 0);
        SystemsListActivity systems = follow(started(carol), SystemsListActivity.class);
        assertEquals("Heat Pump, Garage", rows(systems));
        tapRow(systems, 0);
        Intent thermostat = started(systems);
        assertEquals(ThermostatZonesActivity.class.getName(), thermostat.getComponent().getClassName());
        assertEquals("Flat", thermostats.getThermostatFromJson(thermostat.getStringExtra("thermostatJSON")).getZoneName());
        // The preferred temperature setting and the gateway serial go along as string extras
        // beside the zone JSON.
        assertEquals("1", thermostat.getStringExtra("prefTemp"));
        assertEquals("GW300001", thermostat.getStringExtra("gatewaySN"));

        tapRow(systems, 1);
        Dialog none = dialogAfter(null);
        assertEquals("System Not Found: No thermostats are associated with this system.", text(none));
        ((AlertDialog) none).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestSupport.idleUntil(systems::isFinishing));
        follow(started(systems), BuildingsListActivity.class);

        // Started again with the same Intent, to check Back on a fresh instance.
        SystemsListActivity again = Screens.start(SystemsListActivity.class, systems.getIntent());
        again.onBackPressed();
        Intent back = started(again);
        assertEquals(BuildingsListActivity.class.getName(), back.getComponent().getClassName());
        // Back starts the buildings list with CLEAR_TOP rather than just finishing.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void zoneRowsOpenTheThermostatScreenForThatZone() throws Exception {
        signIn("alice", "alice123");
        // Fetches the zones through the app's own request and builder, so the extras match what a
        // list screen would pass.
        List<Thermostat> zones = Screens.zones("GW100001");
        Intent intent = new Intent(app(), ZonesListActivity.class)
                .putExtra("thermostatJSON", thermostats.getJSONFromThermostatList(zones)).putExtra("systemName", "Main Floor");
        ZonesListActivity list = Screens.start(ZonesListActivity.class, intent);
        assertEquals("Living Room, Bedroom, Office", rows(list));
        tapRow(list, 1);
        Intent thermostat = started(list);
        assertEquals(ThermostatZonesActivity.class.getName(), thermostat.getComponent().getClassName());
        assertEquals("Bedroom", thermostats.getThermostatFromJson(thermostat.getStringExtra("thermostatJSON")).getZoneName());
        // The zones list adds " Zones" to the system name it was given before passing it on.
        assertEquals("Main Floor Zones", thermostat.getStringExtra("systemName"));
        assertEquals("GW100001", thermostat.getStringExtra("gatewaySN"));
        assertEquals("0", thermostat.getStringExtra("prefTemp"));
    }
}
