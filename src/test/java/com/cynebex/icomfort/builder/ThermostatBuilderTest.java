/*
 * Runs thermostat web requests through ThermostatBuilder. Each test signs a user in, builds a
 * CynebexRequestThermostat whose delegate is a fresh ThermostatBuilder, sets the request type and
 * calls the delegate's execute directly. The assertions read the zones that come back and the
 * request log of the service object from TestSupport.service(). The tests fetch zones, write set
 * points and read them back, then change program and away settings and check that successful and
 * statusCode follow each reply.
 */
package com.cynebex.icomfort.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynebex.icomfort.AppTestRunner;
import com.cynebex.icomfort.TestSupport;
import com.cynebex.icomfort.builder.ThermostatBuilder.WebRequestTypeThermostat;
import com.cynebex.icomfort.model.Thermostat;
import com.cynebex.icomfort.model.ThermostatProgramInfo;
import com.cynebex.icomfort.restapi.CynebexRequestThermostat;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.cynebex.icomfort.utils.IcomfortPreferencesManager;
import com.google.gson.Gson;
import com.prilero.androidshared.utils.AbstractHttpHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.ThermostatServiceStandIn;

/**
 * Thermostat requests through the real ThermostatBuilder against the service stand-in, with the
 * stored user's basic-auth credentials as the screens set them.
 */
@RunWith(AppTestRunner.class)
public class ThermostatBuilderTest {

	/**
	 * The credentials are stored in preferences and read back into AbstractHttpHelper's static
	 * admin fields, which every later request in the process uses, so each test signs in before
	 * its first request. The 401 case shows that a changed password counts from the next request
	 * on.
	 */
	private static void signIn(String username, String password) {
		Context context = RuntimeEnvironment.getApplication();
		IcomfortPreferencesManager.storeUsername(context, username);
		IcomfortPreferencesManager.storePassword(context, password);
		AbstractHttpHelper.adminUsername = IcomfortPreferencesManager.getUsername(context);
		AbstractHttpHelper.adminPassword = IcomfortPreferencesManager.getpassword(context);
	}

	/**
	 * A null gatewaySN leaves the field null, as the program update below needs.
	 */
	private static CynebexRequestThermostat request(String gatewaySN) {
		CynebexRequestThermostat request = new CynebexRequestThermostat();
		request.gatewaySerialNumber = gatewaySN;
		request.requestDelegate = new ThermostatBuilder();
		return request;
	}

	/**
	 * T is inferred by the caller without a check, so the caller must name the entity type of the
	 * request type, such as Thermostat for GetThermostat or Boolean for SetThermostatInfo. Setting
	 * requestType here lets one request object be sent again with new data.
	 */
	private static <T> CynebexWebResult<T> run(CynebexRequestThermostat request, WebRequestTypeThermostat type) {
		request.requestType = type;
		return request.requestDelegate.execute(request);
	}

	private static List<Thermostat> zones(String gatewaySN) {
		CynebexWebResult<Thermostat> result = run(request(gatewaySN), WebRequestTypeThermostat.GetThermostat);
		// Fails here, not later with a null list, when the fetch is refused.
		assertTrue(result.successful);
		return result.entities;
	}

	@Test
	public void getThermostatSendsTheStoredUserAndAWrongPasswordGets401() throws Exception {
		ThermostatServiceStandIn service = TestSupport.service();
		signIn("alice", "alice123");

		List<Thermostat> zones = zones("GW100001");
		assertEquals(3, zones.size());
		assertEquals("Office", zones.get(2).getZoneName());
		assertEquals("2", zones.get(2).getZoneNumber());
		assertEquals(73.0, zones.get(2).getIndoorTemperature(), 0);
		// The gateway serial is sent as the gatewaysn query value of a GET.
		assertEquals("GET /svc/GetThermostat?gatewaysn=GW100001", service.requests().get(0));

		signIn("alice", "wrong");
		// Only the password changed, and that alone gives a 401.
		CynebexWebResult<Thermostat> refused = run(request("GW100001"), WebRequestTypeThermostat.GetThermostat);
		assertFalse(refused.successful);
		assertEquals(401, refused.statusCode);
		// A refused call has null entities, not an empty list.
		assertNull(refused.entities);
	}

	@Test
	public void setPointsWrittenWithSetThermostatInfoAreReadBack() throws Exception {
		TestSupport.service();
		signIn("alice", "alice123");
		Thermostat bedroom = zones("GW100001").get(1);
		bedroom.setHeatSetPoint(70.0);
		bedroom.setCoolSetPoint(74.0);
		bedroom.setFanMode("2");

		CynebexRequestThermostat update = request("GW100001");
		// The body of SetThermostatInfo is the edited zone's JSON, and the reply's entity type is
		// Boolean.
		update.data = new ThermostatBuilder().getJSONFromThermostat(bedroom);
		CynebexWebResult<Boolean> result = run(update, WebRequestTypeThermostat.SetThermostatInfo);
		assertTrue(result.successful);

		List<Thermostat> zones = zones("GW100001");
		assertEquals(70.0, zones.get(1).getHeatSetPoint(), 0);
		assertEquals(74.0, zones.get(1).getCoolSetPoint(), 0);
		assertEquals("2", zones.get(1).getFanMode());
		// Zone 0 keeps 68.0, so only the zone that was sent changes.
		assertEquals(68.0, zones.get(0).getHeatSetPoint(), 0);
	}

	@Test
	public void programAndAwayUpdatesSucceedOnlyWithReturnStatusSuccess() throws Exception {
		TestSupport.service();
		signIn("bob", "bob123");

		// Program change as the thermostat screen makes it: the schedule's info, then its update.
		CynebexRequestThermostat get = request("GW200001");
		get.scheduleNumber = "2";
		get.prefTempUnits = "0";
		ThermostatProgramInfo info = ThermostatBuilderTest.<ThermostatProgramInfo>run(get,
				WebRequestTypeThermostat.GetThermostatProgramInfo).entity;
		info.zoneNumber = "0";
		info.programScheduleMode = "1";
		info.programScheduleSelection = "2";
		// The program update carries no gateway serial. The zone and schedule travel in the JSON
		// body made from the edited info.
		CynebexRequestThermostat set = request(null);
		set.data = new Gson().toJson(info);
		CynebexWebResult<Thermostat> program = run(set, WebRequestTypeThermostat.SetThermostatProgramInfo);
		assertTrue(program.successful);
		assertEquals("2", program.entities.get(0).getProgramScheduleSelection());
		assertEquals(70.0, program.entities.get(0).getHeatSetPoint(), 0);

		// HTTP 200 with another returnStatus is a failure, though the zones are still parsed.
		info.zoneNumber = "7";
		set.data = new Gson().toJson(info);
		program = run(set, WebRequestTypeThermostat.SetThermostatProgramInfo);
		assertFalse(program.successful);
		assertEquals(200, program.statusCode);
		// Unlike the 401 case, the zones are still present here: one of them.
		assertEquals(1, program.entities.size());

		CynebexRequestThermostat away = request("GW200001");
		away.zoneNumber = "0";
		// awayMode is an int on the request but reads back from the zone as the string "1".
		away.awayMode = 1;
		away.heatSetPoint = 62.0;
		away.coolSetPoint = 85.0;
		away.fanMode = "0";
		away.prefTempUnits = "0";
		CynebexWebResult<Thermostat> awayOn = run(away, WebRequestTypeThermostat.SetThermostatAwayMode);
		assertTrue(awayOn.successful);
		assertEquals("1", awayOn.entities.get(0).getAwayMode());
		// A fresh GetThermostat shows that 85.0 was stored, not only echoed in the reply.
		assertEquals(85.0, zones("GW200001").get(0).getCoolSetPoint(), 0);

		away.zoneNumber = "3";
		// Zone 3 is unknown to this gateway, so the call fails. Its reply still shows zone 0 in
		// away mode from the previous call.
		CynebexWebResult<Thermostat> unknownZone = run(away, WebRequestTypeThermostat.SetThermostatAwayMode);
		assertFalse(unknownZone.successful);
		assertEquals("1", unknownZone.entities.get(0).getAwayMode());
	}
}
