/*
 * Sends validate-user requests through LoginBuilder and checks how each service reply maps onto a
 * CynebexWebResult. login stores the credentials in preferences, copies them back into
 * AbstractHttpHelper's static admin fields, then builds a Login request whose delegate runs it.
 * The cases are a valid login, an unknown user, a wrong password and a port with nothing
 * listening. That last case temporarily sets the service URL property, and TestSupport.service is
 * called again in finally, as at the start of the test.
 */
package com.cynebex.icomfort.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.TestSupport;
import com.cynebex.icomfort.restapi.CynebexRequestLogin;
import com.cynebex.icomfort.restapi.CynebexUrlBuilder;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.cynebex.icomfort.utils.IcomfortPreferencesManager;
import com.prilero.androidshared.utils.AbstractHttpHelper;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.ThermostatServiceStandIn;

/**
 * Validate-user through the real LoginBuilder, as LoginActivity sends it.
 */
@RunWith(AppTestRunner.class)
public class LoginBuilderTest {

	private CynebexWebResult<Boolean> login(String username, String password) {
		Context context = RuntimeEnvironment.getApplication();
		IcomfortPreferencesManager.storeUsername(context, username);
		IcomfortPreferencesManager.storePassword(context, password);
		// The static fields are filled from what preferences return rather than from the
		// arguments, so the stored values are the ones that go out.
		AbstractHttpHelper.adminUsername = IcomfortPreferencesManager.getUsername(context);
		AbstractHttpHelper.adminPassword = IcomfortPreferencesManager.getpassword(context);
		CynebexRequestLogin request = new CynebexRequestLogin();
		request.username = username;
		request.password = password;
		request.requestType = LoginBuilder.WebRequestTypeLogin.Login;
		request.requestDelegate = new LoginBuilder();
		// execute returns the result directly, so the request has already finished when login
		// returns.
		return request.requestDelegate.execute(request);
	}

	@Test
	public void entityFollowsTheMessageCodeOfTheService() throws Exception {
		ThermostatServiceStandIn service = TestSupport.service();

		CynebexWebResult<Boolean> valid = login("alice", "alice123");
		assertTrue(valid.successful);
		assertTrue(valid.entity);
		assertEquals("SUCCESS", valid.msg_code);
		// The first recorded request is a PUT with the user id and password in the query string.
		assertEquals("PUT /svc/ValidateUser?userid=alice&password=alice123", service.requests().get(0));

		// USER_NOT_FOUND also counts as a valid reply; LoginActivity shows its message.
		CynebexWebResult<Boolean> unknown = login("zed", "zed123");
		// An unknown user still yields true as the entity, together with its USER_NOT_FOUND code
		// and message.
		assertTrue(unknown.entity);
		assertEquals("USER_NOT_FOUND", unknown.msg_code);
		assertEquals("No account was found for this user name.", unknown.msg_desc);

		CynebexWebResult<Boolean> wrongPassword = login("alice", "wrong");
		assertTrue(wrongPassword.successful);
		// A wrong password is still a successful call, but its entity is false.
		assertFalse(wrongPassword.entity);
		assertEquals("The password you entered is incorrect.", wrongPassword.msg_desc);

		// No service listening: no entity and empty message texts.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		System.setProperty(CynebexUrlBuilder.SERVICE_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/svc");
		try {
			CynebexWebResult<Boolean> down = login("alice", "alice123");
			assertFalse(down.successful);
			// A status code of 0 means no HTTP response arrived; the entity is null and both
			// message fields are empty strings.
			assertEquals(0, down.statusCode);
			assertNull(down.entity);
			assertEquals("", down.msg_code);
			assertEquals("", down.msg_desc);
		} finally {
			// Runs whether or not the checks pass, so the test does not end with the service URL
			// still set to the closed port.
			TestSupport.service();
		}
	}
}
