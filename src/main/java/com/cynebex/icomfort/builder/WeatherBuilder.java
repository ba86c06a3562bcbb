/*
 * Fetches the weather forecast for a request and converts weather models to and from JSON. execute
 * accepts only the GetWeatherList type and passes the request to getWeatherInfo, which sends a GET
 * through the inherited httpHelper. getWeatherInfo parses the forecast list and the
 * current-conditions fields from the same reply into a CynebexWebResult and keeps the raw body.
 * The remaining public methods are Gson helpers that make no network calls.
 */
package com.cynebex.icomfort.builder;

import com.google.gson.Gson;
import com.cynebex.icomfort.model.Weather;
import com.cynebex.icomfort.restapi.AbstractCynebexWebRequest;
import com.cynebex.icomfort.restapi.ICynebexWebRequestDelegate;
import com.cynebex.icomfort.restapi.ICynebexWebRequestType;
import com.cynebex.icomfort.restapi.JsonReturnStatus;
import com.cynebex.icomfort.restapi.JsonWeatherList;
import com.cynebex.icomfort.restapi.CynebexRequestWeatherList;
import com.cynebex.icomfort.restapi.CynebexUrlBuilder;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.prilero.androidshared.builder.JsonBuilder;
import com.prilero.androidshared.utils.HttpResult;
import com.prilero.androidshared.utils.MMLogger;

import java.util.List;

public class WeatherBuilder extends BaseBuilder implements
		ICynebexWebRequestDelegate {

	/**
	 * The single constant is the only type execute handles; enumValue repeats its name.
	 */
	public static enum WebRequestTypeWeatherList implements
			ICynebexWebRequestType {
		GetWeatherList("GetWeatherList");

		String enumValue;

		WebRequestTypeWeatherList(String enumValue) {
			this.enumValue = enumValue;
		}
	}

	/**
	 * Only GetWeatherList is handled. Another ICynebexWebRequestType fails the cast with
	 * ClassCastException. The default case logs and returns null.
	 */
	@SuppressWarnings("unchecked")
	public <T> CynebexWebResult<T> execute(AbstractCynebexWebRequest webRequest) {

		// Runs before the type cast, so it runs even when the cast then throws.
		super.preExecute();
		CynebexWebResult webResult = null;
		switch ((WebRequestTypeWeatherList) webRequest.requestType) {
		case GetWeatherList:
			webResult = getWeatherInfo((CynebexRequestWeatherList) webRequest);
			break;
		default:
			MMLogger.logError(null, "iComfort",
					"Exception occured in executing "
							+ webRequest.requestType.toString());
			webResult = null;
			break;
		}

		return webResult;
	}

	private CynebexWebResult<Weather> getWeatherInfo(
			CynebexRequestWeatherList requestData) {

		HttpResult httpResult = httpHelper.getString(CynebexUrlBuilder
				.getWeatherListUrl(requestData));
		CynebexWebResult<Weather> webResult = new CynebexWebResult<Weather>();
		webResult.statusCode = httpResult.statusCode;
		webResult.successful = isResultSuccesfull(httpResult);

		// One reply body holds both the forecast list and the current conditions. It is parsed
		// once as JsonWeatherList and once as JsonReturnStatus for the single fields. All of
		// these stay null when the call fails or the body is not that JSON.
		JsonWeatherList weatherList = isResultSuccesfull(httpResult) ? new JsonBuilder()
				.getEntityForJson(httpResult.result, JsonWeatherList.class) : null;
		webResult.entities = weatherList != null ? weatherList.getWeatherList() : null;

		JsonReturnStatus returnStatus = isResultSuccesfull(httpResult) ? new JsonBuilder()
				.getEntityForJson(httpResult.result, JsonReturnStatus.class) : null;
		// msg_code is filled from getCurrentTemp(); callers wanting the current temperature read
		// it there.
		webResult.msg_code = returnStatus != null ? returnStatus.getCurrentTemp() : null;

		webResult.iconNumber = returnStatus != null ? returnStatus.getIconNbr() : null;

		webResult.city = returnStatus != null ? returnStatus.getCity() : null;
	
		webResult.state = returnStatus != null ? returnStatus.getState() : null;

		webResult.description = returnStatus != null ? returnStatus.getDescription() : null;

		// totResult keeps the raw body even when the call failed, unlike the parsed fields above.
		webResult.totResult = httpResult.result;
		
		return webResult;
	}

	/**
	 * Writes a bare JSON array, the form getWeatherListFromJson expects.
	 */
	public String getJSONFromWeatherList(List<Weather> weatherList) {
		return new Gson().toJson(weatherList);
	}

	/**
	 * Each call builds a new Gson; a null string gives null.
	 */
	public Weather getWeatherFromJson(String weatherJSON) {
		return new Gson().fromJson(weatherJSON, Weather.class);
	}

	public String getJSONFromWeather(Weather weather) {
		return new Gson().toJson(weather);
	}

	public List<Weather> getWeatherListFromJson(String weatherJSON) {
		// Wraps the array as the forecastInfo member, e.g. [{...}] becomes
		// {"forecastInfo":[{...}]}, so JsonWeatherList can parse it and getWeatherList can return
		// its items.
		weatherJSON = String.format("%s%s%s", "{\"forecastInfo\":",
				weatherJSON, "}");
		return new JsonBuilder().getEntityForJson(weatherJSON,
				JsonWeatherList.class).getWeatherList();
	}

}
