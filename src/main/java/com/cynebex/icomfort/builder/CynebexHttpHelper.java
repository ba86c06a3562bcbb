/*
 * Gives the shared HTTP helper its client and request setup: the client waits at most 30 seconds
 * to connect, and every request asks for a JSON reply through its Accept header.
 */
package com.cynebex.icomfort.builder;

import com.prilero.androidshared.utils.AbstractHttpHelper;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP helper of the builders: a client with connection and socket timeouts, asking for JSON.
 */
public class CynebexHttpHelper extends AbstractHttpHelper {

	private static final int TIMEOUT_MILLIS = 30000;

	@Override
	protected DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
		// The same 30 seconds also limits each wait for data on an open connection, not the whole
		// reply.
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
		return new DefaultHttpClient(params);
	}

	@Override
	protected void setupRequest(HttpRequestBase httpRequest) {
		httpRequest.addHeader("Accept", "application/json");
	}
}
