/*
 * Fetches the buildings for a request over HTTP and returns them in a CynebexWebResult. execute is
 * the delegate entry point: it runs the base preExecute, then dispatches GetBuildings to
 * getBuildings. getBuildings copies the status code and success flag, and on success unwraps the
 * buildings list from a JsonBuildingsList.
 */
package com.cynebex.icomfort.builder;

import com.cynebex.icomfort.model.Building;
import com.cynebex.icomfort.restapi.AbstractCynebexWebRequest;
import com.cynebex.icomfort.restapi.ICynebexWebRequestDelegate;
import com.cynebex.icomfort.restapi.ICynebexWebRequestType;
import com.cynebex.icomfort.restapi.JsonBuildingsList;
import com.cynebex.icomfort.restapi.CynebexRequestBuildings;
import com.cynebex.icomfort.restapi.CynebexUrlBuilder;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.prilero.androidshared.builder.JsonBuilder;
import com.prilero.androidshared.utils.HttpResult;
import com.prilero.androidshared.utils.MMLogger;

public class BuildingBuilder extends BaseBuilder implements
		ICynebexWebRequestDelegate {

	public enum WebRequestTypeBuilding implements ICynebexWebRequestType {

		GetBuildings("GetBuildings");

		String enumValue;

		private WebRequestTypeBuilding(String value) {
			this.enumValue = value;
		}

	}

	private CynebexWebResult<Building> getBuildings(
			CynebexRequestBuildings request) {

		HttpResult httpResult = this.httpHelper.getString(CynebexUrlBuilder
				.getBuildingsUrl(request));
		CynebexWebResult<Building> webResult = new CynebexWebResult<Building>();

		// The status code is copied so that CynebexAsyncWebRequestTask can react to 401 and 0.
		webResult.statusCode = httpResult.statusCode;
		webResult.successful = this.isResultSuccesfull(httpResult);
		// A failed call leaves entities null instead of an empty list; a successful call parses
		// the body into the JsonBuildingsList wrapper and keeps only its buildings list.
		webResult.entities = this.isResultSuccesfull(httpResult) ? 
				new JsonBuilder()
				.getEntityForJson(httpResult.result, JsonBuildingsList.class).buildings
			: null;

		return webResult;
	}

	@SuppressWarnings("unchecked")
	public <T> CynebexWebResult<T> execute(AbstractCynebexWebRequest cignaWebRequest) {

		super.preExecute();
		CynebexWebResult<T> webResult = null;

		// The request type must be a WebRequestTypeBuilding, or this cast throws
		// ClassCastException before any branch runs.
		switch ((WebRequestTypeBuilding) cignaWebRequest.requestType) {

		case GetBuildings:
			webResult = (CynebexWebResult<T>) this
					.getBuildings((CynebexRequestBuildings) cignaWebRequest);
			break;

		// This branch logs and leaves webResult null; GetBuildings is the only constant, so a
		// WebRequestTypeBuilding never reaches it.
		default:
			MMLogger.logError(null, "iComfort",
					"Exception occured in executing "
							+ cignaWebRequest.requestType.toString());
			break;
		}

		return webResult;
	}

}
