package com.cynebex.icomfort.asynctasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.prilero.androidshared.db.CynebexDBRequest;
import com.prilero.androidshared.db.CynebexDBResult;

/**
 * Runs a local store request's delegate off the UI thread and posts its CynebexDBResult to the
 * handler in msg.obj. With no handler the result is dropped.
 */
public class CynebexAsyncDBRequestTask extends AsyncTask<CynebexDBRequest, Void, CynebexDBResult<?>> {

	private Handler _handle;

	public CynebexAsyncDBRequestTask(Handler handle) {
		_handle = handle;
	}

	@Override
	protected CynebexDBResult<?> doInBackground(CynebexDBRequest... params) {
		// Only the first request runs.
		return params[0].requestDelegate.execute(params[0]);
	}

	@Override
	protected void onPostExecute(CynebexDBResult<?> result) {
		super.onPostExecute(result);
		if (_handle != null) {
			Message m = Message.obtain();
			m.obj = result;
			_handle.sendMessage(m);
		}
	}
}
