/*
 * Fetches the HVAC systems for a request and converts system lists to and from JSON. execute
 * dispatches GetSystems to getSystems. getSystems copies the status code and success flag, and on
 * success unwraps the systems list from a JsonSystemsList. getJSONFromSystemsList writes a bare
 * JSON array, and getSystemListFromJson reads one back by wrapping it so the same JsonSystemsList
 * mapping applies.
 */
package com.cynebex.icomfort.builder;

import com.google.gson.Gson;
import com.cynebex.icomfort.model.HvacSystem;
import com.cynebex.icomfort.restapi.AbstractCynebexWebRequest;
import com.cynebex.icomfort.restapi.ICynebexWebRequestDelegate;
import com.cynebex.icomfort.restapi.ICynebexWebRequestType;
import com.cynebex.icomfort.restapi.JsonSystemsList;
import com.cynebex.icomfort.restapi.CynebexRequestSystems;
import com.cynebex.icomfort.restapi.CynebexUrlBuilder;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.prilero.androidshared.builder.JsonBuilder;
import com.prilero.androidshared.utils.HttpResult;
import com.prilero.androidshared.utils.MMLogger;

import java.util.List;

public class SystemsBuilder extends BaseBuilder implements
		ICynebexWebRequestDelegate {
	
	public enum WebRequestTypeSystems implements ICynebexWebRequestType {

		GetSystems("GetSystems");

		String enumValue;

		private WebRequestTypeSystems(String value) {
			this.enumValue = value;
		}

	}

	private CynebexWebResult<HvacSystem> getSystems(
			CynebexRequestSystems request) {

		HttpResult httpResult = this.httpHelper.getString(CynebexUrlBuilder
				.getSystemsUrl(request));
		CynebexWebResult<HvacSystem> webResult = new CynebexWebResult<HvacSystem>();

		// The status code is copied so that CynebexAsyncWebRequestTask can react to 401 and 0.
		webResult.statusCode = httpResult.statusCode;
		webResult.successful = this.isResultSuccesfull(httpResult);
		// A failed call leaves entities null instead of an empty list, so callers check successful
		// first.
		webResult.entities = this.isResultSuccesfull(httpResult) ? 
				new JsonBuilder()
				.getEntityForJson(httpResult.result, JsonSystemsList.class).systems 
			: null;

		return webResult;
	}

	@SuppressWarnings("unchecked")
	public <T> CynebexWebResult<T> execute(AbstractCynebexWebRequest cignaWebRequest) {

		super.preExecute();
		CynebexWebResult<T> webResult = null;

		// The request type must be a WebRequestTypeSystems, or this cast throws
		// ClassCastException.
		switch ((WebRequestTypeSystems) cignaWebRequest.requestType) {

		case GetSystems:
			webResult = (CynebexWebResult<T>) this
					.getSystems((CynebexRequestSystems) cignaWebRequest);
			break;

		// This branch logs and leaves webResult null; GetSystems is the only constant, so a
		// WebRequestTypeSystems never reaches it.
		default:
			MMLogger.logError(null, "iComfort",
					"Exception occured in executing "
							+ cignaWebRequest.requestType.toString());
			break;
		}

		return webResult;
	}

	
	/**
	 * Gson writes the list as a bare JSON array, which is the form getSystemListFromJson expects
	 * back.
	 */
	public  String getJSONFromSystemsList(List<HvacSystem> systemsList){		
		Gson gson=new Gson();
		return gson.toJson(systemsList );		
	}

	public List<HvacSystem> getSystemListFromJson(String systemsJSON) {	
		// For example, "[{...}]" becomes {"Systems":[{...}]}, an object JsonBuilder can map onto
		// JsonSystemsList. Input must be a JSON array, or the combined text will not parse as that
		// wrapper.
		systemsJSON =  String.format("%s%s%s", "{\"Systems\":", systemsJSON , "}");		
		JsonBuilder jsonBuilder = new JsonBuilder();
		JsonSystemsList  systemLists = jsonBuilder.getEntityForJson(systemsJSON, JsonSystemsList.class);
		return systemLists.systems ;
	}
	

}
