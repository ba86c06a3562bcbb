package com.cynebex.icomfort.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cynebex.icomfort.restapi.AbstractCynebexWebRequest;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.prilero.androidshared.utils.NetworkConnection;

/**
 * Base of the web request tasks. It checks the network before the request runs, so a subclass
 * can cancel the task when isConnected is false.
 */
public abstract class AbstractAsyncRequest extends
		AsyncTask<AbstractCynebexWebRequest, Void, CynebexWebResult<?>> {

	protected Context context;
	protected boolean shouldToastWhenNoNetworkIsPresent;
	protected boolean isConnected;

	public AbstractAsyncRequest(Context context, boolean shouldToastWhenNoNetworkIsPresent) {
		this.context = context;
		this.shouldToastWhenNoNetworkIsPresent = shouldToastWhenNoNetworkIsPresent;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so subclasses see the result in their own
		// onPreExecute.
		isConnected = context != null && NetworkConnection.isConnected(context);
	}

	@Override
	protected CynebexWebResult<?> doInBackground(AbstractCynebexWebRequest... params) {
		return null;
	}
}
