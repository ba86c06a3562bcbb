/*
 * Talks to the thermostat web service and turns its JSON replies into model objects. execute
 * switches on the request's type and hands the cast request to one private handler. That handler
 * builds a URL with CynebexUrlBuilder and sends a GET or PUT through the inherited httpHelper. It
 * copies the HTTP status and success flag into a new CynebexWebResult and parses the body only
 * when the call succeeded. The public helpers after the handlers convert thermostats to and from
 * JSON with Gson and turn a schedule list into names or a name-to-number map; they make no network
 * calls.
 */
package com.cynebex.icomfort.builder;

import android.util.Log;

import com.google.gson.Gson;
import com.cynebex.icomfort.model.ApplicationParam;
import com.cynebex.icomfort.model.Thermostat;
import com.cynebex.icomfort.model.ThermostatDynamicTemp;
import com.cynebex.icomfort.model.ThermostatLookupInfo;
import com.cynebex.icomfort.model.ThermostatProgramInfo;
import com.cynebex.icomfort.model.ThermostatSchedule;
import com.cynebex.icomfort.model.ThermostatTemperatureRange;
import com.cynebex.icomfort.restapi.AbstractCynebexWebRequest;
import com.cynebex.icomfort.restapi.ICynebexWebRequestDelegate;
import com.cynebex.icomfort.restapi.ICynebexWebRequestType;
import com.cynebex.icomfort.restapi.JsonApplicationParamList;
import com.cynebex.icomfort.restapi.JsonReturnStatus;
import com.cynebex.icomfort.restapi.JsonThermostatList;
import com.cynebex.icomfort.restapi.JsonThermostatLookupInfoList;
import com.cynebex.icomfort.restapi.JsonThermostatScheduleList;
import com.cynebex.icomfort.restapi.JsonThermostatTempRangeList;
import com.cynebex.icomfort.restapi.CynebexRequestDynamicTemp;
import com.cynebex.icomfort.restapi.CynebexRequestThermostat;
import com.cynebex.icomfort.restapi.CynebexRequestThermostatApplicationParam;
import com.cynebex.icomfort.restapi.CynebexRequestThermostatLookupInfo;
import com.cynebex.icomfort.restapi.CynebexRequestThermostatTemperatureRange;
import com.cynebex.icomfort.restapi.CynebexUrlBuilder;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.prilero.androidshared.builder.JsonBuilder;
import com.prilero.androidshared.utils.HttpResult;
import com.prilero.androidshared.utils.MMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * httpHelper, preExecute and isResultSuccesfull are not declared in this class and come from its
 * supertypes.
 */
public class ThermostatBuilder extends BaseBuilder implements ICynebexWebRequestDelegate {

	/**
	 * Each of the ten constants has its own case in execute, so the default branch there is
	 * reached only if a constant is added without a case. enumValue repeats the constant's own
	 * name.
	 */
	public static enum WebRequestTypeThermostat implements ICynebexWebRequestType {
		GetThermostat ("GetThermostat"), 
		GetThermostatSchedule("GetThermostatSchedule"), 
		SetThermostatInfo ("SetThermostatInfo"), 
		GetThermostatLookupInfo ("GetThermostatLookupInfo"),
		SetThermostatAwayMode ("SetThermostatAwayMode"),
		GetThermostatDynamicTemp ("GetThermostatDynamicTemp"),
		GetThermostatProgramInfo ("GetThermostatProgramInfo"),
		SetThermostatProgramInfo ("SetThermostatProgramInfo"),
		GetThermostatApplicationParam ("GetThermostatApplicationParam"),
		GetTemperatureRange ("GetTemperatureRange");

		String enumValue;

		WebRequestTypeThermostat(String enumValue) {
			this.enumValue = enumValue;
		}
	}

	/**
	 * The request's concrete class must match its type, or the cast throws ClassCastException. For
	 * example, GetTemperatureRange needs a CynebexRequestThermostatTemperatureRange. A requestType
	 * that is not a WebRequestTypeThermostat also fails at the first cast. A type with no case
	 * here is logged and returns null.
	 */
	@Override
	public <T> CynebexWebResult<T> execute(AbstractCynebexWebRequest webRequest) {

		// Called before the switch, so it runs for every request kind, including one that falls to
		// the default branch.
		super.preExecute();
		CynebexWebResult webResult = null;
		// A null requestType makes this switch throw NullPointerException before any case is
		// chosen.
		switch ((WebRequestTypeThermostat) webRequest.requestType) {
		case GetThermostat:
			webResult = getThermostat((CynebexRequestThermostat) webRequest);
			break;
		case GetThermostatSchedule:
			webResult = getThermostatSchedule((CynebexRequestThermostat) webRequest);
			break;
		case GetThermostatApplicationParam:
			webResult = getThermostatApplicationParam((CynebexRequestThermostatApplicationParam) webRequest);
			break;
		case GetThermostatLookupInfo:
			webResult = getThermostatLookupInfo((CynebexRequestThermostatLookupInfo) webRequest);
			break;
		case SetThermostatInfo:
			webResult = setThermostatInfo((CynebexRequestThermostat) webRequest);
			break;
		case SetThermostatAwayMode:
			webResult = setThermostatAwayMode((CynebexRequestThermostat) webRequest);
			break;
		case GetThermostatDynamicTemp:
			webResult = getThermostatDynamicTempData((CynebexRequestDynamicTemp)webRequest);
			break;
		case GetThermostatProgramInfo:
			webResult = getThermostatProgramInfo((CynebexRequestThermostat) webRequest);
			break;
		case SetThermostatProgramInfo:
			webResult = setThermostatProgramInfo((CynebexRequestThermostat) webRequest);
			break;
		case GetTemperatureRange:
			webResult = getThermostatTemperatureRange((CynebexRequestThermostatTemperatureRange) webRequest);
			break;
		default:
			MMLogger.logError(null, "iComfort", 
					"Exception occured in executing " + webRequest.requestType.toString());
			webResult = null;
			break;
		}

		return webResult;
	}
	
	private CynebexWebResult<Thermostat> getThermostat (CynebexRequestThermostat requestData) {
		
		// GETs the thermostat URL; the body is parsed as a JSON object whose tStatInfo field holds
		// the thermostat list.
		HttpResult httpResult = httpHelper.getString(CynebexUrlBuilder.getThermostatUrl(requestData));
		CynebexWebResult<Thermostat> webResult = new CynebexWebResult<Thermostat>();
		webResult.statusCode = httpResult.statusCode;
		webResult.successful = isResultSuccesfull(httpResult);
		
		// Logs the success flag and the raw reply body at error level on every call, successful or
		// not.
		Log.e("ThermostatBuilder", "isResultSuccesfull(httpResult) " + isResultSuccesfull(httpResult) + 
				"httpResult.result [" + httpResult.result + "]");
		
		// On failure entities is null rather than an empty list, so callers must check successful
		// or null before reading it.
		webResult.entities = 
				isResultSuccesfull(httpResult) ? new JsonBuilder()
								.getEntityForJson(httpResult.result, JsonThermostatList.class).tStatInfo
								:null;  
		return webResult;
	}

	private CynebexWebResult<ThermostatSchedule> getThermostatSchedule (CynebexRequestThermostat requestData) {
		
		// Same pattern as getThermostat, but the body is read as JsonThermostatScheduleList and
		// its tStatScheduleInfo list becomes entities.
		HttpResult httpResult = httpHelper.getString(CynebexUrlBuilder.getThermostatScheduleUrl(requestData));
		CynebexWebResult<ThermostatSchedule> webResult = new CynebexWebResult<ThermostatSchedule>();
		webResult.statusCode = httpResult.statusCode;
		webResult.successful = isResultSuccesfull(httpResult);

		webResult.entities = 
				isResultSuccesfull(httpResult) ? new JsonBuilder()
								.getEntityForJson(httpResult.result, JsonThermostatScheduleList.class).tStatScheduleInfo
								:null;  

		return webResult;
	}

	private CynebexWebResult<ApplicationParam> getThermostatApplicationParam (CynebexRequestThermostatApplicationParam requestData) {
		
		// Parses appParamInfo from JsonApplicationParamList; the URL comes from the
		// application-param request, not a thermostat request.
		HttpResult httpResult = httpHelper.getString(CynebexUrlBuilder.getApplicationParamUrl(requestData));
		CynebexWebResult<ApplicationParam> webResult = new CynebexWebResult<ApplicationParam>();
		webResult.statusCode = httpResult.statusCode;
		webResult.successful = isResultSuccesfull(httpResult);
		
		webResult.entities = 
				isResultSuccesfull(httpResult) ? new JsonBuilder()
								.getEntityForJson(httpResult.result, JsonApplicationParamList.class).appParamInfo
								:null;  
		return webResult;
	}

	private CynebexWebResult<ThermostatLookupInfo> getThermostatLookupInfo (CynebexRequestThermostatLookupInfo requestData) {
		
		// The lookup reply's thermostatLookupInfo list becomes entities; failure leaves it null.
		HttpResult httpResult = httpHelper.getString(CynebexUrlBuilder.getThermostatLookupInfoUrl(requestData));
		CynebexWebResult<ThermostatLookupInfo> webResult = new CynebexWebResult<ThermostatLookupInfo>();
		webResult.statusCode = httpResult.statusCode;
		webResult.successful = isResultSuccesfull(httpResult);
		
		webResult.entities = 
				isResultSuccesfull(httpResult) ? new JsonBuilder()
								.getEntityForJson(httpResult.result, JsonThermostatLookupInfoList.class).thermostatLookupInfo
								:null;  
		return webResult;
	}

	private CynebexWebResult<ThermostatTemperatureRange> getThermostatTemperatureRange (CynebexRequestThermostatTemperatureRange requestData) {
		
		HttpResult httpResult = httpHelper.getString(CynebexUrlBuilder.getThermostatTempRangeUrl(requestData));
		CynebexWebResult<ThermostatTemperatureRange> webResult = new CynebexWebResult<ThermostatTemperatureRange>();
		webResult.statusCode = httpResult.statusCode;
		webResult.successful = isResultSuccesfull(httpResult);
		
		// The reply body is wrapped before parsing because JsonThermostatTempRangeList reads its
		// list from a tempRange field, which the raw body does not have.
		String result = getFormattedResponse(httpResult);
		
		// When the call fails result is the empty string, but it is never parsed because the
		// condition goes straight to null.
		webResult.entities = 
				isResultSuccesfull(httpResult) ? new JsonBuilder()
								.getEntityForJson(result, JsonThermostatTempRangeList.class).tempRange
								:null;  
		return webResult;
	}

	
	/**
	 * Wraps a successful body as the value of a tempRange key, e.g. [{...}] becomes
	 * {"tempRange":[{...}]}. A null response, a null body or a failed call gives the empty string.
	 */
	private String getFormattedResponse(HttpResult response) {
		
		String result = "";
		if (response != null && response.result != null) {
			
			if (isResultSuccesfull(response)) {
	
				result = String.format("%s%s%s", "{\"tempRange\":", response.result , "}");
			}
		}
		
		return result;
	}
	
	private CynebexWebResult<Boolean> setThermostatInfo (CynebexRequestThermostat requestData) {
		
		// PUTs requestData.data as the body to an update URL that takes nothing from the request.
		// Only the status code and success flag are set; entities is left as constructed.
		HttpResult httpResult = httpHelper.putString(CynebexUrlBuilder.getThermostatUpdateUrl(), requestData.data);
		CynebexWebResult<Boolean> webResult = new CynebexWebResult<Boolean>();
		webResult.statusCode = httpResult.statusCode;
		webResult.successful = isResultSuccesfull(httpResult);
		
		return webResult;
	}
	
	private CynebexWebResult<Thermostat> setThermostatProgramInfo (CynebexRequestThermostat requestData) {
		
		// Same kind of PUT as setThermostatInfo but to the program update URL, and the reply body
		// is read twice: once for returnStatus, once for a thermostat list.
		HttpResult httpResult = httpHelper.putString(CynebexUrlBuilder.getThermostatProgramUpdateUrl(), requestData.data);
		CynebexWebResult<Thermostat> webResult = new CynebexWebResult<Thermostat>();
		webResult.successful = isResultSuccesfull(httpResult);
		webResult.statusCode = httpResult.statusCode;
		
		// Success of the HTTP call alone is not enough: successful stays true only if returnStatus
		// is SUCCESS or 1, ignoring case, so "success" passes and "0" turns it false.
		if(webResult.successful) {
			String status = new JsonBuilder().getEntityForJson(httpResult.result, JsonReturnStatus.class).returnStatus;
			if(status.equalsIgnoreCase("SUCCESS") || status.equalsIgnoreCase("1")) {
				webResult.successful = true;
			} else {
				webResult.successful = false;
			}
		}
		
		// This test uses isResultSuccesfull again, not webResult.successful, so the thermostat
		// list is still parsed when returnStatus has turned successful false.
		webResult.entities = 
				isResultSuccesfull(httpResult) ? new JsonBuilder()
								.getEntityForJson(httpResult.result, JsonThermostatList.class).tStatInfo
								:null;  

		return webResult;
	}

	private CynebexWebResult<Thermostat> setThermostatAwayMode (CynebexRequestThermostat requestData) {
		
		// Sends a PUT with no body; all request data travels in the URL built from requestData.
		// The reply is then checked and parsed exactly as in setThermostatProgramInfo.
		HttpResult httpResult = httpHelper.putString(CynebexUrlBuilder.getThermostatAwayModeUpdateNewUrl(requestData), null);
		CynebexWebResult<Thermostat> webResult = new CynebexWebResult<Thermostat>();
		webResult.successful = isResultSuccesfull(httpResult);
		webResult.statusCode = httpResult.statusCode;
		
		if(webResult.successful) {
			String status = new JsonBuilder().getEntityForJson(httpResult.result, JsonReturnStatus.class).returnStatus;
			if(status.equalsIgnoreCase("SUCCESS") || status.equalsIgnoreCase("1")) {
				webResult.successful = true;
			} else {
				webResult.successful = false;
			}
		}
		
		webResult.entities = 
				isResultSuccesfull(httpResult) ? new JsonBuilder()
								.getEntityForJson(httpResult.result, JsonThermostatList.class).tStatInfo
								:null;  
		return webResult;
	}

	private CynebexWebResult<ThermostatDynamicTemp> getThermostatDynamicTempData(CynebexRequestDynamicTemp webRequest) {
		
		// Unlike the list handlers, the whole body is parsed as one ThermostatDynamicTemp and
		// stored in entity, not entities.
		HttpResult result = httpHelper.getString(CynebexUrlBuilder.getThermostatDynamicTempUrl(webRequest));
		CynebexWebResult<ThermostatDynamicTemp> webResult = new CynebexWebResult<ThermostatDynamicTemp>();
		webResult.successful = isResultSuccesfull(result);
		webResult.statusCode = result.statusCode;
		webResult.entity = 
				isResultSuccesfull(result) ? new JsonBuilder()
								.getEntityForJson(result.result, ThermostatDynamicTemp.class)
								:null;
		return webResult;
	}
	
	private CynebexWebResult<ThermostatProgramInfo> getThermostatProgramInfo(CynebexRequestThermostat webRequest) {
		
		// Also fills entity with a single ThermostatProgramInfo parsed from the whole body;
		// failure leaves it null.
		HttpResult result = httpHelper.getString(CynebexUrlBuilder.getThermostatProgramInfoUrl(webRequest));
		CynebexWebResult<ThermostatProgramInfo> webResult = new CynebexWebResult<ThermostatProgramInfo>();
		webResult.statusCode = result.statusCode;
		webResult.successful = isResultSuccesfull(result);
		webResult.entity = 
				isResultSuccesfull(result) ? new JsonBuilder()
								.getEntityForJson(result.result, ThermostatProgramInfo.class)
								:null;
		return webResult;
	}

	/**
	 * Reverses getJSONFromThermostat; a new Gson is built per call, and a null string gives null.
	 */
	public Thermostat getThermostatFromJson(String thermostatJSON) {
		return new Gson().fromJson(thermostatJSON, Thermostat.class);
	}

	public String getJSONFromThermostat(Thermostat thermostat) {
		return new Gson().toJson(thermostat);
	}

	/**
	 * Gson writes the list as a bare JSON array, which getThermostatListFromJson reads back.
	 */
	public String getJSONFromThermostatList(List<Thermostat> thermostat) {
		return new Gson().toJson(thermostat);
	}
	
	public List<Thermostat> getThermostatListFromJson(String thermostatListJSON) {
		
		// Wraps the array in a tStatInfo object so it has the same shape as the web reply, e.g.
		// [{...}] becomes {"tStatInfo":[{...}]}, and reuses JsonThermostatList to parse it.
		String thermostatJSON = String.format("%s%s%s", "{\"tStatInfo\":", thermostatListJSON , "}");
		return new JsonBuilder()
		.getEntityForJson(thermostatJSON, JsonThermostatList.class).tStatInfo;
	}
	
	public List<String> getProgramModeNames (List<ThermostatSchedule> thermostatProgramModes) {
		
		List<String> programModes = new ArrayList<String>();
		// Keeps list order and duplicates; a null list throws NullPointerException in the loop.
		for (ThermostatSchedule thermostatSchedule : thermostatProgramModes) {
			programModes.add(thermostatSchedule.scheduleName);
		}
		
		return programModes;
	}
	
	public HashMap<String, Integer> getProgramModeHashMap (List<ThermostatSchedule> thermostatProgramModes) {
		
		HashMap<String, Integer> programModes = new HashMap<String, Integer>();
		// Two schedules with the same scheduleName keep only the last one's number, since put
		// overwrites; a null name becomes the HashMap's null key.
		for (ThermostatSchedule thermostatSchedule : thermostatProgramModes) {
			
			programModes.put(thermostatSchedule.scheduleName, Integer.valueOf(thermostatSchedule.scheduleNumber));
		}
		
		return programModes;
	}
}
