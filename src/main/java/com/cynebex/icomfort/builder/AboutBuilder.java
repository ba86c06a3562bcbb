/*
 * Fetches the About data over HTTP and parses the JSON body into an About object wrapped in a
 * CynebexWebResult. execute is the delegate entry point: it runs the base preExecute and then
 * dispatches on the request type. The request type must be a WebRequestTypeAbout, or the cast in
 * execute throws ClassCastException.
 */
package com.cynebex.icomfort.builder;

import com.cynebex.icomfort.model.About;
import com.cynebex.icomfort.restapi.AbstractCynebexWebRequest;
import com.cynebex.icomfort.restapi.ICynebexWebRequestDelegate;
import com.cynebex.icomfort.restapi.ICynebexWebRequestType;
import com.cynebex.icomfort.restapi.CynebexRequestAbout;
import com.cynebex.icomfort.restapi.CynebexUrlBuilder;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.prilero.androidshared.builder.JsonBuilder;
import com.prilero.androidshared.utils.HttpResult;
import com.prilero.androidshared.utils.MMLogger;

public class AboutBuilder extends BaseBuilder implements ICynebexWebRequestDelegate {

	private CynebexWebResult<About> getAbout(CynebexRequestAbout cignaRequest) {

		HttpResult httpResult = this.httpHelper.getString(CynebexUrlBuilder.getAboutUrl());
		CynebexWebResult<About> webResult = new CynebexWebResult<About>();

		webResult.successful = this.isResultSuccesfull(httpResult);
		// The body is parsed only when the HTTP call succeeded; otherwise entity stays null.
		webResult.entity = this.isResultSuccesfull(httpResult) ? new JsonBuilder().getEntityForJson(httpResult.result, About.class) : null;

		return webResult;
	}

	/**
	 * Each constant tags a request so that execute can pick the matching fetch method.
	 */
	public enum WebRequestTypeAbout implements ICynebexWebRequestType {

		GetAbout("About");

		String enumValue;

		private WebRequestTypeAbout(String value) {

			this.enumValue = value;
		}

	}

	@SuppressWarnings("unchecked")
	public <T> CynebexWebResult<T> execute(AbstractCynebexWebRequest webRequest) {

		super.preExecute();
		CynebexWebResult<T> webResult = null;

		// The request's type is cast before switching, so a type from another builder's enum fails
		// here instead of reaching the default branch.
		switch ((WebRequestTypeAbout) webRequest.requestType) {

		case GetAbout:
			webResult = (CynebexWebResult<T>) this.getAbout((CynebexRequestAbout) webRequest);
			break;
		// This branch logs and leaves webResult null; GetAbout is the only constant, so a
		// WebRequestTypeAbout never reaches it.
		default:
			MMLogger.logError(null, "iComfort", "Exception occured in executing " + webRequest.requestType.toString());
			break;
		}
		return webResult;
	}

}
