/*
 * Saves, updates and deletes objects through CynebexDbService, then checks that they come back
 * after the container is reopened from its file. restartApp points DbAdapter at the application
 * and sets DbService's private static objectContainer to null by reflection. The alert helper
 * builds Alert objects whose set date is only the string Date(millis-0600); CynebexDbServiceTest
 * uses it too.
 */
package com.prilero.androidshared.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.model.Alert;
import com.cynebex.icomfort.model.DbSyncHistory;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The local store through DbService and CynebexDbService, reopened from its file. */
@RunWith(AppTestRunner.class)
public class DbServiceTest {

    /**
     * What a new start of the app does: DbService's container is opened again from the store file
     * of the current context (the one BaseActivity sets). Also run after each test, so the next
     * test opens the store of its own files folder.
     */
    @Before
    @After
    public void restartApp() throws Exception {
        DbAdapter.currentContext = RuntimeEnvironment.getApplication();
        Field container = DbService.class.getDeclaredField("objectContainer");
        container.setAccessible(true);
        // The field is static, so the target object is null.
        container.set(null, null);
    }

    static Alert alert(String gateway, String type, int status, long setMillis) {
        Alert alert = new Alert();
        alert.gatewaySNo = gateway;
        alert.alarmType = type;
        alert.status = status;
        alert.dateTimeSetString = "Date(" + setMillis + "-0600)";
        alert.dateTimeReset = "Date(0-0600)";
        return alert;
    }

    @Test
    public void storedObjectsComeBackAfterReopeningTheFile() throws Exception {
        CynebexDbService db = new CynebexDbService();
        DbSyncHistory marker = new DbSyncHistory();
        marker.type = DbSyncHistory.SyncType.DbLoaded.value;
        marker.lastUpdate = new Date(1234567L);
        db.Save(marker);
        Alert kept = alert("GW-1", "Critical", 0, 1000L);
        Alert deleted = alert("GW-1", "Moderate", 0, 2000L);
        db.Save(Arrays.asList(kept, deleted, alert("GW-2", "Critical", 0, 3000L)));
        kept.isViewed = true;
        // Saving the same object again updates it in place; the count of 2 alerts at the end shows
        // that no copy was added.
        db.Save(Arrays.asList(kept));
        // Removes the Moderate alert, leaving one alert for GW-1.
        db.deleteAlerts(Arrays.asList(deleted));

        restartApp();
        List<Alert> gateway1 = db.getAlerts("GW-1");
        assertEquals(1, gateway1.size());
        assertTrue(gateway1.get(0).isViewed);
        assertEquals("Date(1000-0600)", gateway1.get(0).dateTimeSetString);
        // A new CynebexDbService, with "alerts" as its second argument, finds the same single GW-1
        // alert.
        assertEquals(1, new CynebexDbService().getAlerts("GW-1", "alerts").size());
        assertEquals(2, db.Get(Alert.class).size());
        // GetById matches on a field name and value. The DbLoaded marker's date comes back to the
        // millisecond, and a value with no match gives null.
        assertEquals(1234567L, db.GetById(DbSyncHistory.class, "type", "DbLoaded").lastUpdate.getTime());
        assertNull(db.GetById(DbSyncHistory.class, "type", "Other"));

        // Delete(Class) removes every Alert but leaves the DbSyncHistory marker, and this still
        // holds after reopening.
        db.Delete(Alert.class);
        restartApp();
        assertTrue(db.Get(Alert.class).isEmpty());
        assertEquals(1, db.Get(DbSyncHistory.class).size());
    }
}
