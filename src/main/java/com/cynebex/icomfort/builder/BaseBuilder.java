package com.cynebex.icomfort.builder;

import com.prilero.androidshared.utils.AbstractHttpHelper;
import com.prilero.androidshared.utils.HttpResult;

/**
 * Base of the web request builders: the HTTP helper they send with and the success rule.
 */
public class BaseBuilder {

	protected AbstractHttpHelper httpHelper;

	/**
	 * Runs before every request: each request gets its own helper.
	 */
	protected void preExecute() {
		httpHelper = new CynebexHttpHelper();
	}

	/**
	 * A 2xx status counts as success.
	 */
	protected boolean isResultSuccesfull(HttpResult httpResult) {
		return httpResult.statusCode >= 200 && httpResult.statusCode < 300;
	}
}
