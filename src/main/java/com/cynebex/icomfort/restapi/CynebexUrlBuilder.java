/*
 * Every public method returns a full service URL: the base URL, an operation path and, for most,
 * query values taken from the request object. getBaseUrl checks the system property first, so the
 * demo rule in forEnvironment applies only when that property is unset, while getForgotLink never
 * looks at the property. Until setApplication runs, isDemoUser is false and MMPrefs.ENVIRONMENT
 * alone picks the endpoint. String query values go through Uri.encode, and the remaining values
 * are appended as Java's string form.
 */
package com.cynebex.icomfort.restapi;

import android.net.Uri;

import com.cynebex.icomfort.activity.IComfortApplication;
import com.prilero.androidshared.utils.MMPrefs;

/**
 * Builds the thermostat service URLs. The base URL is the endpoint of MMPrefs.ENVIRONMENT, or the
 * demo endpoint for the demo user. The system property SERVICE_URL_PROPERTY, when set, replaces
 * the base URL for every user.
 */
public class CynebexUrlBuilder {

	/**
	 * Read through System.getProperty on every call, so a value set before a request applies to
	 * the next URL built.
	 */
	public static final String SERVICE_URL_PROPERTY = "thermostat.service.url";

	/**
	 * Static and shared by all calls; null until setApplication is called.
	 */
	private static IComfortApplication application;

	public static void setApplication(IComfortApplication applicationClass) {
		application = applicationClass;
	}

	private static boolean isDemoUser() {
		// The null check lets URLs be built before setApplication, falling back to the environment
		// endpoint.
		return application != null && application.isDemoUser();
	}

	private static String getBaseUrl() {
		// The property wins over the demo endpoint as well, so a demo user is also sent to it.
		String serviceUrl = System.getProperty(SERVICE_URL_PROPERTY);
		if (serviceUrl != null) {
			return serviceUrl;
		}
		// The inte values are the ones passed for the DEV environment.
		return forEnvironment(MMPrefs.endpoint, MMPrefs.qaEndpoint, MMPrefs.inteEndpoint, MMPrefs.demoEndpoint,
				MMPrefs.ftEndpoint);
	}

	/**
	 * Unlike getBaseUrl, this ignores SERVICE_URL_PROPERTY and always follows the demo user or the
	 * environment.
	 */
	public static String getForgotLink() {
		return forEnvironment(MMPrefs.Forgotlink, MMPrefs.qaForgotlink, MMPrefs.inteForgotlink, MMPrefs.demoForgotlink,
				MMPrefs.FTForgotlink);
	}

	/**
	 * The demo user's value, else the one of MMPrefs.ENVIRONMENT.
	 */
	private static String forEnvironment(String prod, String qa, String dev, String demo, String ft) {
		// Checked before the switch, so a demo user gets the demo value in every environment.
		if (isDemoUser()) {
			return demo;
		}
		switch (MMPrefs.ENVIRONMENT) {
		case PROD:
			return prod;
		case QA:
			return qa;
		case DEV:
			return dev;
		case DEMO:
			return demo;
		// Any environment other than the four named ones gets the ft value.
		default:
			return ft;
		}
	}

	private static String enc(String value) {
		// Reserved characters are escaped, so a value cannot split the query; for example "a&b"
		// becomes "a%26b" and a space becomes "%20".
		return Uri.encode(value);
	}

	public static String getAboutUrl() {
		return getBaseUrl() + "/GetAbout";
	}

	public static String getAlertsUrl(CynebexRequestAlerts request) {
		return getBaseUrl() + "/GetAlerts?gatewaysn=" + enc(request.gatewaySerialNumber);
	}

	public static String getBuildingsUrl(CynebexRequestBuildings request) {
		return getBaseUrl() + "/GetBuildings?userid=" + enc(request.username);
	}

	public static String getSystemsUrl(CynebexRequestSystems request) {
		return getBaseUrl() + "/GetSystems?userid=" + enc(request.username);
	}

	public static String getValidateUserUrl(CynebexRequestLogin request) {
		return getBaseUrl() + "/ValidateUser?userid=" + enc(request.username) + "&password=" + enc(request.password);
	}

	public static String getThermostatUrl(CynebexRequestThermostat request) {
		return getBaseUrl() + "/GetThermostat?gatewaysn=" + enc(request.gatewaySerialNumber);
	}

	public static String getThermostatScheduleUrl(CynebexRequestThermostat request) {
		return getBaseUrl() + "/GetThermostatSchedule?gatewaysn=" + enc(request.gatewaySerialNumber);
	}

	/**
	 * The request is not read; this URL and the next two carry no query.
	 */
	public static String getApplicationParamUrl(CynebexRequestThermostatApplicationParam request) {
		return getBaseUrl() + "/GetThermostatApplicationParam";
	}

	public static String getThermostatLookupInfoUrl(CynebexRequestThermostatLookupInfo request) {
		return getBaseUrl() + "/GetThermostatLookupInfo";
	}

	public static String getThermostatTempRangeUrl(CynebexRequestThermostatTemperatureRange request) {
		return getBaseUrl() + "/GetTemperatureRange";
	}

	/** PUT; the body is one thermostat's JSON. */
	public static String getThermostatUpdateUrl() {
		return getBaseUrl() + "/SetThermostatInfo";
	}

	/** PUT; the body is a ThermostatProgramInfo's JSON. */
	public static String getThermostatProgramUpdateUrl() {
		return getBaseUrl() + "/SetThermostatProgramInfo";
	}

	/** PUT with no body: the whole change is in the URL. */
	public static String getThermostatAwayModeUpdateNewUrl(CynebexRequestThermostat request) {
		// awayMode and both set points are appended without encoding. For gateway "GW 1" and zone
		// "0" the URL starts with
		// "/SetThermostatAwayMode?gatewaysn=GW%201&zonenumber=0&awaymode=".
		return getBaseUrl() + "/SetThermostatAwayMode?gatewaysn=" + enc(request.gatewaySerialNumber)
				+ "&zonenumber=" + enc(request.zoneNumber) + "&awaymode=" + request.awayMode
				+ "&heatsetpoint=" + request.heatSetPoint + "&coolsetpoint=" + request.coolSetPoint
				+ "&fanmode=" + enc(request.fanMode) + "&tempunit=" + enc(request.prefTempUnits);
	}

	public static String getThermostatDynamicTempUrl(CynebexRequestDynamicTemp request) {
		return getBaseUrl() + "/GetThermostatDynamicTemp?gatewaysn=" + enc(request.gatewaySerialNumber)
				+ "&tempunit=" + enc(request.prefTemperatureUnits);
	}

	public static String getThermostatProgramInfoUrl(CynebexRequestThermostat request) {
		return getBaseUrl() + "/GetThermostatProgramInfo?gatewaysn=" + enc(request.gatewaySerialNumber)
				+ "&schedulenumber=" + enc(request.scheduleNumber) + "&tempunit=" + enc(request.prefTempUnits);
	}
}
