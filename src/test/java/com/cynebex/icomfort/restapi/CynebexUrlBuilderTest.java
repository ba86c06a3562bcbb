/*
 * Checks how CynebexUrlBuilder picks its base URL and forgot-password link when the service-URL
 * system property is cleared. A normal user gets MMPrefs.ftEndpoint and FTForgotlink; after
 * setDemoUser(true) on the application given to setApplication, the demo endpoint and link are
 * used instead.
 */
package com.cynebex.icomfort.restapi;

import static org.junit.Assert.assertEquals;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.activity.IComfortApplication;
import com.prilero.androidshared.utils.MMPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Without the service setting, URLs go to the configured environment, or to the demo endpoint
 * for the demo user.
 */
@RunWith(AppTestRunner.class)
public class CynebexUrlBuilderTest {

	@Test
	public void baseUrlFollowsEnvironmentAndDemoUser() {
		// clearProperty returns the previous value, which finally restores so later tests see the
		// property again.
		String serviceUrl = System.clearProperty(CynebexUrlBuilder.SERVICE_URL_PROPERTY);
		IComfortApplication application = (IComfortApplication) RuntimeEnvironment.getApplication();
		CynebexUrlBuilder.setApplication(application);
		CynebexRequestBuildings request = new CynebexRequestBuildings();
		// The space must come out as %20, not +, in the userid query value.
		request.username = "a b";
		try {
			application.setDemoUser(false);
			assertEquals(MMPrefs.ftEndpoint + "/GetBuildings?userid=a%20b", CynebexUrlBuilder.getBuildingsUrl(request));
			assertEquals(MMPrefs.FTForgotlink, CynebexUrlBuilder.getForgotLink());

			application.setDemoUser(true);
			assertEquals(MMPrefs.demoEndpoint + "/GetAbout", CynebexUrlBuilder.getAboutUrl());
			assertEquals(MMPrefs.demoForgotlink, CynebexUrlBuilder.getForgotLink());
		} finally {
			application.setDemoUser(false);
			if (serviceUrl != null) {
				System.setProperty(CynebexUrlBuilder.SERVICE_URL_PROPERTY, serviceUrl);
			}
		}
	}
}
