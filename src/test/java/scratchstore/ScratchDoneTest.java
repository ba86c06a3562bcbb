package scratchstore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.TestSupport;
import com.cynebex.icomfort.activity.SplashActivity;
import com.cynebex.icomfort.builder.AlertsBuilder;
import com.cynebex.icomfort.builder.ThermostatDBBuilder;
import com.cynebex.icomfort.model.Alert;
import com.cynebex.icomfort.model.DbSyncHistory;
import com.cynebex.icomfort.restapi.CynebexRequestAlerts;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.db4o.Db4oEmbedded;
import com.prilero.androidshared.db.*;

import java.nio.file.*;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ScratchDoneTest {
    @Test
    public void splashTwice() throws Exception {
        new DbServiceTest().restartApp();
        for (int run = 0; run < 2; run++) {
            new DbServiceTest().restartApp();
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            TestSupport.advance(6500);
            assertTrue(TestSupport.idleUntil(() -> shadowOf(splash).getNextStartedActivity() != null || splash.isFinishing()));
            System.out.println("FILE " + DbAdapter.createDbFile() + ": " + new String(Files.readAllBytes(Paths.get(DbAdapter.createDbFile()))));
            List<DbSyncHistory> m = Db4oEmbedded.openFile(new DbConfigurationBuilder().getConfiguration(), DbAdapter.createDbFile()).query(DbSyncHistory.class);
            assertEquals(1, m.size());
        }
    }

    @Test
    public void alertsFromService() throws Exception {
        new DbServiceTest().restartApp();
        System.out.println("FILESDIR " + RuntimeEnvironment.getApplication().getFilesDir());
        TestSupport.service();
        com.prilero.androidshared.utils.AbstractHttpHelper.adminUsername="alice"; com.prilero.androidshared.utils.AbstractHttpHelper.adminPassword="alice123";
        CynebexRequestAlerts req = new CynebexRequestAlerts();
        req.gatewaySerialNumber = "GW100001";
        req.requestType = AlertsBuilder.WebRequestTypeAlerts.GetAlerts;
        CynebexWebResult<Alert> res = new AlertsBuilder().execute(req);
        System.out.println("STATUS " + res.statusCode + " " + res.successful); assertEquals(2, res.entities.size());
        CynebexDBRequest r = new CynebexDBRequest();
        r.gatewaySno = "GW100001"; r.entities = res.entities; r.requestType = ThermostatDBBuilder.DBRequestTypeThermostat.SyncAlerts;
        assertTrue(new ThermostatDBBuilder().execute(r).successful);
        r.requestType = ThermostatDBBuilder.DBRequestTypeThermostat.UpdateAlertStatus;
        new ThermostatDBBuilder().execute(r);
        new DbServiceTest().restartApp();
        List<Alert> stored = new CynebexDbService().getAlerts("GW100001");
        assertEquals(2, stored.size());
        System.out.println("FILE " + new String(Files.readAllBytes(Paths.get(DbAdapter.createDbFile()))));
        assertTrue(stored.get(0).isViewed);
        assertEquals("Low pressure switch open. Call your dealer.", stored.get(0).alarmDescription);
    }
}
