/*
 * Exercises the login screen against the seeded service. A correct sign-in sends ValidateUser,
 * stores the login and routes by account: alice to the thermostat screen, bob to the buildings
 * list, carol to the systems list, and dave to a not-found dialog. Wrong credentials show the
 * service's message, and a blank field shows a dialog without sending anything. The demo link
 * signs in the demo user, and the text links start view Intents.
 */
package com.cynebex.icomfort.activity;

import static com.cynebex.icomfort.activity.Screens.app;
import static com.cynebex.icomfort.activity.Screens.dialogAfter;
import static com.cynebex.icomfort.activity.Screens.follow;
import static com.cynebex.icomfort.activity.Screens.rows;
import static com.cynebex.icomfort.activity.Screens.started;
import static com.cynebex.icomfort.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.builder.SystemsBuilder;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.utils.IcomfortPreferencesManager;
import com.prilero.androidshared.utils.MMPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.ThermostatServiceStandIn;

/** Signing in, the interactive demo and the login screen's links. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    private ThermostatServiceStandIn service;

    @Before
    @After
    public void fresh() throws Exception {
        service = Screens.fresh();
    }

    @Test
    public void signInGoesThroughTheLookupsToTheNextScreen() {
        // Each logIn call opens a new login screen, types the fields in and taps Log In.
        Intent thermostat = started(Screens.logIn("alice", "alice123"));
        assertEquals(ThermostatZonesActivity.class.getName(), thermostat.getComponent().getClassName());
        assertEquals("GW100001", thermostat.getStringExtra("gatewaySN"));
        assertTrue(IcomfortPreferencesManager.isStayUserLoggedInChecked(app()));
        // The first request is a PUT to ValidateUser with the credentials as query parameters.
        assertTrue(service.requests().get(0).matches("PUT /.*/ValidateUser\\?userid=alice&password=alice123"));

        follow(started(Screens.logIn("bob", "bob123")), BuildingsListActivity.class);
        Intent systems = started(Screens.logIn("carol", "carol123"));
        assertEquals(SystemsListActivity.class.getName(), systems.getComponent().getClassName());
        assertEquals(2, new SystemsBuilder().getSystemListFromJson(systems.getStringExtra("systemsList")).size());
        // When login skips the buildings list, it passes the building's name along itself.
        assertEquals("Carol Flat", systems.getStringExtra("buildingName"));

        // An account whose systems reply holds no list at all.
        Screens.logIn("dave", "dave123");
        assertEquals("System Not Found: No systems are associated with this account.", text(dialogAfter(null)));
    }

    @Test
    public void wrongPasswordShowsTheServiceMessageAndAnEmptyFieldSendsNothing() {
        Screens.logIn("alice", "wrong");
        Dialog issue = dialogAfter(null);
        assertEquals("Issue Logging In: The password you entered is incorrect.", text(issue));
        Screens.logIn("nobody", "x");
        assertEquals("Issue Logging In: No account was found for this user name.", text(dialogAfter(issue)));

        // Recorded so the end of the test can prove that the blank-field case sends nothing.
        int sent = service.requests().size();
        // Takes the "nobody" dialog that is still showing, so the next wait needs a newer dialog.
        Dialog empty = dialogAfter(null);
        // A password of a single space counts as empty.
        Screens.logIn("alice", " ");
        assertEquals("Login Failed: Please enter both the username and the password.", text(dialogAfter(empty)));
        assertEquals(sent, service.requests().size());
    }

    @Test
    public void demoLinkSignsInTheDemoUserAndListsItsBuildings() {
        LoginActivity login = Screens.start(LoginActivity.class);
        login.findViewById(R.id.LaunchDemo_text).performClick();
        BuildingsListActivity buildings = follow(started(login), BuildingsListActivity.class);
        assertEquals("demo", IcomfortPreferencesManager.getUsername(app()));
        assertEquals("demo123", IcomfortPreferencesManager.getpassword(app()));
        // The application object marks the session as the demo user's.
        assertTrue(((IComfortApplication) buildings.getApplication()).isDemoUser());
        assertEquals("Demo Home", rows(buildings));
        // The demo user's first request is the buildings lookup, with no ValidateUser before it.
        assertTrue(service.requests().get(0).endsWith("/GetBuildings?userid=demo"));
    }

    @Test
    public void linksOpenTheWebSiteAndTheForgotPasswordPage() {
        LoginActivity login = Screens.start(LoginActivity.class);
        login.findViewById(R.id.abouttext1).performClick();
        // The first about link starts a view Intent.
        assertEquals(Intent.ACTION_VIEW, started(login).getAction());
        login.findViewById(R.id.abouttext2).performClick();
        // The second about link opens the web_url string resource.
        assertEquals(login.getString(R.string.web_url), started(login).getDataString());
        login.findViewById(R.id.Forgot_text).performClick();
        // The forgot-password link opens the shared prefs constant's URL.
        assertEquals(MMPrefs.FTForgotlink, started(login).getDataString());
    }
}
