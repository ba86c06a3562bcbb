/*
 * Runs the alert rules of the local store through CynebexAsyncDBRequestTask with a
 * ThermostatDBBuilder delegate, and reads each result from a Handler on the main looper.
 * DbServiceTest.restartApp clears the store container before and after each test, and once
 * mid-test so that state must come back from the file. The test checks that only status-0 alerts
 * are kept, and that viewed state and check date survive a re-sync with new objects. It also
 * checks when an unviewed reminder starts to count as an existing alert.
 */
package com.prilero.androidshared.db;

import static com.prilero.androidshared.db.DbServiceTest.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.TestSupport;
import com.cynebex.icomfort.asynctasks.CynebexAsyncDBRequestTask;
import com.cynebex.icomfort.builder.ThermostatDBBuilder;
import com.cynebex.icomfort.builder.ThermostatDBBuilder.DBRequestTypeThermostat;
import com.cynebex.icomfort.model.Alert;
import com.cynebex.icomfort.utils.DateComparator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The alert rules of the local store, run the way the screens run them. */
@RunWith(AppTestRunner.class)
public class CynebexDbServiceTest {

    private static final long HOUR = 3600000L;
    private static final String GATEWAY = "GW-STORE";

    @Before
    @After
    public void restartApp() throws Exception {
        // Reuses the reset of the other test class so that both clear the same static container.
        new DbServiceTest().restartApp();
    }

    /** Runs one request in a CynebexAsyncDBRequestTask; returns what it posted (none without a handler). */
    private CynebexDBResult<?> run(DBRequestTypeThermostat type, List<Alert> fromService, boolean withHandler) {
        CynebexDBRequest request = new CynebexDBRequest();
        request.gatewaySno = GATEWAY;
        request.entities = fromService;
        request.requestDelegate = new ThermostatDBBuilder();
        request.requestType = type;
        // The one-element array lets the lambda keep the posted result. The callback returns true
        // once a result is set, marking the message handled.
        CynebexDBResult<?>[] posted = new CynebexDBResult<?>[1];
        // With no handler nothing is posted and run returns null; UpdateAlertStatus is run this
        // way because its result is not checked.
        CynebexAsyncDBRequestTask task = new CynebexAsyncDBRequestTask(!withHandler ? null
                : new Handler(Looper.getMainLooper(), msg -> (posted[0] = (CynebexDBResult<?>) msg.obj) != null));
        task.execute(request);
        // Idles the main looper until the task is FINISHED and, with a handler, its result has
        // arrived; the assertion fails the test if that wait gives up.
        assertTrue(TestSupport.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED
                && (!withHandler || posted[0] != null)));
        return posted[0];
    }

    private boolean alertExists() {
        return run(DBRequestTypeThermostat.DoesAlertExist, null, true).successful;
    }

    @SuppressWarnings("unchecked")
    private List<Alert> storedAlerts() {
        return (List<Alert>) run(DBRequestTypeThermostat.GetAlerts, null, true).entities;
    }

    @Test
    public void syncKeepsViewedStateAndOnlyStatusZeroAlerts() throws Exception {
        long now = System.currentTimeMillis();
        long critical = now - HOUR;
        // Of the two alerts sent, only the status-0 one is stored.
        assertTrue(run(DBRequestTypeThermostat.SyncAlerts, Arrays.asList(alert(null, "Critical", 0, critical),
                alert(null, "Critical", 1, now - 2 * HOUR)), true).successful);
        assertEquals(1, storedAlerts().size());
        assertTrue(alertExists());

        // Marking the alert checked makes DoesAlertExist false.
        run(DBRequestTypeThermostat.UpdateAlertStatus, null, false);
        assertFalse(alertExists());
        long lastChecked = storedAlerts().get(0).lastCheckeddate;
        // The check date is written as about now minus 11 hours, to within 60000 ms, not as now.
        assertTrue(Math.abs(now - 11 * HOUR - lastChecked) < 60000);

        // The service sends the alert again (new objects) with a reminder set 1 hour ago.
        run(DBRequestTypeThermostat.SyncAlerts, Arrays.asList(alert(null, "Reminder", 0, now - HOUR + 1000),
                alert(null, "Critical", 0, critical)), true);
        // Reopening from the file proves the merge reached the store, not only memory.
        restartApp();
        List<Alert> stored = storedAlerts();
        // Reminder comes first: it was set at now - 1 h + 1 s, newer than the critical alert at
        // now - 1 h.
        Collections.sort(stored, new DateComparator());
        assertEquals(2, stored.size());
        assertEquals("Reminder", stored.get(0).alarmType);
        assertFalse(stored.get(0).isViewed);
        // The alert was built with a null gateway, so this value comes from request.gatewaySno.
        assertEquals(GATEWAY, stored.get(0).gatewaySNo);
        // The re-sent critical alert keeps the stored isViewed, lastCheckeddate and dateTimeSet
        // rather than the new object's.
        assertTrue(stored.get(1).isViewed);
        assertEquals(lastChecked, stored.get(1).lastCheckeddate);
        assertEquals(critical, stored.get(1).dateTimeSet);
        // Unviewed reminders count only once they are more than 4 hours old.
        assertFalse(alertExists());
        // Five hours old is past the mark, so DoesAlertExist turns true.
        run(DBRequestTypeThermostat.SyncAlerts, Arrays.asList(alert(null, "Reminder", 0, now - 5 * HOUR)), true);
        assertTrue(alertExists());
    }
}
