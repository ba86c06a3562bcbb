/*
 * Fetches a user's alerts and converts between Alert objects and JSON. execute dispatches
 * GetAlerts to getAlerts. getAlerts copies the HTTP status and success flag, and on success the
 * alerts list parsed from a JsonAlertList wrapper. The Gson helpers turn single alerts or lists
 * into JSON strings, and getAlertListFromJson reads such a bare array back by wrapping it first.
 */
package com.cynebex.icomfort.builder;

import com.google.gson.Gson;
import com.cynebex.icomfort.model.Alert;
import com.cynebex.icomfort.restapi.AbstractCynebexWebRequest;
import com.cynebex.icomfort.restapi.ICynebexWebRequestDelegate;
import com.cynebex.icomfort.restapi.ICynebexWebRequestType;
import com.cynebex.icomfort.restapi.JsonAlertList;
import com.cynebex.icomfort.restapi.CynebexRequestAlerts;
import com.cynebex.icomfort.restapi.CynebexUrlBuilder;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.prilero.androidshared.builder.JsonBuilder;
import com.prilero.androidshared.utils.HttpResult;
import com.prilero.androidshared.utils.MMLogger;

import java.util.List;

public class AlertsBuilder extends BaseBuilder implements
		ICynebexWebRequestDelegate {

	public enum WebRequestTypeAlerts implements ICynebexWebRequestType {

		GetAlerts("GetAlerts");

		String enumValue;

		private WebRequestTypeAlerts(String value) {
			this.enumValue = value;
		}

	}

	private CynebexWebResult<Alert> getAlerts(CynebexRequestAlerts cignaRequest) {

		HttpResult httpResult = this.httpHelper.getString(CynebexUrlBuilder
				.getAlertsUrl(cignaRequest));
		CynebexWebResult<Alert> webResult = new CynebexWebResult<Alert>();

		// The status code is copied so that CynebexAsyncWebRequestTask can react to 401 and 0.
		webResult.statusCode = httpResult.statusCode;
		webResult.successful = this.isResultSuccesfull(httpResult);
		// On failure entities is null rather than an empty list, so readers must check successful
		// or test for null.
		webResult.entities = this.isResultSuccesfull(httpResult) ? 
				new JsonBuilder().getEntityForJson(httpResult.result, JsonAlertList.class).alerts
			: null;

		return webResult;
	}

	@SuppressWarnings("unchecked")
	public <T> CynebexWebResult<T> execute(AbstractCynebexWebRequest webRequest) {

		super.preExecute();
		CynebexWebResult<T> webResult = null;

		// The request type must be a WebRequestTypeAlerts, or this cast throws before any branch
		// runs.
		switch ((WebRequestTypeAlerts) webRequest.requestType) {

		case GetAlerts:
			webResult = (CynebexWebResult<T>) this
					.getAlerts((CynebexRequestAlerts) webRequest);
			break;

		// This branch logs and leaves webResult null; GetAlerts is the only constant, so a
		// WebRequestTypeAlerts never reaches it.
		default:
			MMLogger.logError(null, "iComfort",
					"Exception occured in executing "
							+ webRequest.requestType.toString());
			break;
		}

		return webResult;
	}

	public String getJSONFromAlertsList(List<Alert> alertsList) {
		Gson gson = new Gson();
		return gson.toJson(alertsList);
	}

	public Alert getAlertFromJson(String alertsJSON) {
		Gson gson = new Gson();
		return gson.fromJson(alertsJSON, Alert.class);
	}

	public String getJSONFromAlert(Alert alert) {
		Gson gson = new Gson();
		return gson.toJson(alert);
	}

	public List<Alert> getAlertListFromJson(String alertsJSON) {
		
		// getEntityForJson expects an object, not a bare array. For example, "[{...}]" becomes
		// {"Alerts":[{...}]}, which is then mapped onto JsonAlertList and its alerts list
		// returned.
		alertsJSON =  String.format("%s%s%s", "{\"Alerts\":", alertsJSON , "}");
		
		return new JsonBuilder().getEntityForJson(alertsJSON,
				JsonAlertList.class).alerts ;
	}
}
