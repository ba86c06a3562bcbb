/*
 * Runs SetupAppAsyncTask directly and reads the database file to check both the result it posts
 * and the DbSyncHistory marker it stores. runSetup hands the task a main-looper Handler whose
 * callback keeps the message object, then idles until one arrives. Setup must halt and store
 * nothing when the network is down, and proceed once it is back. After an app restart it must
 * proceed again and leave exactly one DbLoaded marker in the file.
 */
package com.cynebex.icomfort.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.TestSupport;
import com.cynebex.icomfort.asynctasks.SetupAppAsyncTask.AppSetupResult;
import com.cynebex.icomfort.model.DbSyncHistory;
import com.db4o.Db4oEmbedded;
import com.prilero.androidshared.db.DbAdapter;
import com.prilero.androidshared.db.DbConfigurationBuilder;
import com.prilero.androidshared.db.DbServiceTest;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The one-time app setup the splash screens run. */
@RunWith(AppTestRunner.class)
public class SetupAppAsyncTaskTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void restartApp() throws Exception {
        // Runs before and after each test, so each run starts from a restarted app, and
        // restartApp() is also called inside the test between two setups.
        new DbServiceTest().restartApp();
    }

    private AppSetupResult runSetup() {
        Object[] posted = new Object[1];
        // The callback returns true only once msg.obj is set; a message without an object would
        // leave posted empty and the wait would fail.
        new SetupAppAsyncTask(app, new Handler(Looper.getMainLooper(), msg -> (posted[0] = msg.obj) != null)).execute();
        assertTrue(TestSupport.idleUntil(() -> posted[0] != null));
        return (AppSetupResult) posted[0];
    }

    private List<DbSyncHistory> markersInFile() {
        // Opens the db4o file at DbAdapter's path with the app's configuration, so the query sees
        // the markers stored in the file.
        return Db4oEmbedded.openFile(new DbConfigurationBuilder().getConfiguration(), DbAdapter.getDbFilePath())
                .query(DbSyncHistory.class);
    }

    @Test
    public void setupStoresItsMarkerOnceAndHaltsWithoutNetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // A disconnected WiFi network counts as no connection, so setup must return Halt without
        // storing a marker.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(AppSetupResult.Halt, runSetup());
        assertTrue(markersInFile().isEmpty());

        // Puts the original network info back so the next setup runs with a connection.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        assertEquals(AppSetupResult.Proceed, runSetup());
        restartApp();
        assertEquals(AppSetupResult.Proceed, runSetup());
        List<DbSyncHistory> markers = markersInFile();
        // Two successful setups around a restart must still leave exactly one marker.
        assertEquals(1, markers.size());
        assertEquals(DbSyncHistory.SyncType.DbLoaded.value, markers.get(0).type);
    }
}
