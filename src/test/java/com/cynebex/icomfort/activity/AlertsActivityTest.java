/*
 * Checks the alerts screen and the critical alert screen. Alerts already in the local database are
 * shown as soon as the screen opens, with no request sent. The screen's 10 s poll then asks the
 * service for the gateway's alerts, and that list replaces both the rows and the stored alerts.
 * Each test begins and ends with Screens.fresh, so stored alerts, dialog state and service data
 * never carry from one test to the next.
 */
package com.cynebex.icomfort.activity;

import static com.cynebex.icomfort.activity.Screens.app;
import static com.cynebex.icomfort.activity.Screens.rows;
import static com.cynebex.icomfort.activity.Screens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.TestSupport;
import com.cynebex.icomfort.model.Alert;
import com.cynebex.icomfort.root.R;
import com.prilero.androidshared.db.CynebexDbService;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ThermostatServiceStandIn;

/** The alerts list and the critical alert screen. */
@RunWith(AppTestRunner.class)
public class AlertsActivityTest {

    /**
     * Written with a long factor so all arithmetic on it is long; the tests use it to set each
     * alert's age back from now.
     */
    private static final long HOUR = 3600 * 1000L;
    private ThermostatServiceStandIn service;

    /**
     * Running on both sides of every test clears the store and the service even if a test fails
     * partway through.
     */
    @Before
    @After
    public void fresh() throws Exception {
        service = Screens.fresh();
    }

    /**
     * Builds an alert in the form the sync method receives. The set time is wrapped as
     * "Date(millis-0600)", so setMillis alone sets its age. The reset time is epoch zero, and the
     * description is the type and number, e.g. "Critical 7".
     */
    private static Alert alert(String type, int number, long setMillis) {
        Alert alert = new Alert();
        alert.alarmType = type;
        alert.alarmNbr = String.valueOf(number);
        alert.alarmDescription = type + " " + number;
        alert.dateTimeSetString = "Date(" + setMillis + "-0600)";
        alert.dateTimeReset = "Date(0-0600)";
        return alert;
    }

    @Test
    public void showsStoredAlertsFilteredAndSortedThenTheServiceList() {
        signIn("alice", "alice123");
        long now = System.currentTimeMillis();
        // Stored as the thermostat screen's sync stores them. Alerts are kept whatever their age,
        // other types only once they are older than 4 hours; the newest comes first.
        new CynebexDbService().syncAlertsWithDataBase(Arrays.asList(alert("Critical", 7, now - 50 * HOUR),
                alert("Reminder", 8, now - HOUR), alert("Maintenance", 9, now - 5 * HOUR),
                alert("moderate", 6, now - HOUR)), "GW100001");

        AlertsActivity alerts = Screens.start(AlertsActivity.class, new Intent(app(), AlertsActivity.class).putExtra("gatewaySNo", "GW100001"));
        // Traced: moderate 6 (1 h old) is an alert and comes first as the newest. Reminder 8 (1 h)
        // is dropped because it is younger than 4 h. Maintenance 9 (5 h) shows as "Reminder ID:
        // 9", and Critical 7 (50 h) comes last.
        assertEquals("Alert ID: 6, Reminder ID: 9, Alert ID: 7", rows(alerts));
        assertEquals("Alerts", ((TextView) alerts.getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar)).getText());
        // No request has gone out yet, because the first poll tick has not run; the rows above
        // came from the database alone.
        assertTrue(service.requests().isEmpty());

        // Each poll tick moves the clock 10 s; the service's list then replaces the stored rows.
        assertTrue(TestSupport.poll(() -> rows(alerts).equals("Alert ID: 29, Reminder ID: 92")));
        assertTrue(service.requests().get(0).endsWith("/GetAlerts?gatewaysn=GW100001"));
        ListView list = (ListView) alerts.findViewById(R.id.list);
        // Builds the second row's view from the adapter to read its description, which the rows
        // helper does not return.
        TextView description = list.getAdapter().getView(1, null, list).findViewById(R.id.alert_list_item_txt2);
        assertEquals("Replace the air filter.", description.getText());
        // The store now holds just the service's two alerts, so the four stored earlier were
        // replaced rather than merged with them.
        assertEquals(2, new CynebexDbService().getAlerts("GW100001").size());
    }

    @Test
    public void alertDetailShowsTheCriticalAlertScreen() {
        AlertDetailActivity detail = Screens.start(AlertDetailActivity.class);
        assertEquals("Critical Alert", ((TextView) detail.getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar)).getText());
    }
}
