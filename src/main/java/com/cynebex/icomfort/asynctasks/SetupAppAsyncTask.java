package com.cynebex.icomfort.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cynebex.icomfort.builder.AppSetupBuilder;
import com.prilero.androidshared.utils.NetworkConnection;

/**
 * Runs the one-time app setup (AppSetupBuilder) off the UI thread and posts an AppSetupResult to
 * the handler in msg.obj: Proceed when done, Halt when there is no network (nothing is set up).
 */
public class SetupAppAsyncTask extends AsyncTask<Void, Void, SetupAppAsyncTask.AppSetupResult> {

	public static enum AppSetupResult {
		Proceed,
		Halt
	}

	private Context _context;
	private Handler _handle;

	public SetupAppAsyncTask(Context context, Handler handle) {
		_context = context;
		_handle = handle;
	}

	@Override
	protected AppSetupResult doInBackground(Void... params) {
		if (!NetworkConnection.isConnected(_context)) {
			return AppSetupResult.Halt;
		}
		new AppSetupBuilder().execute();
		return AppSetupResult.Proceed;
	}

	@Override
	protected void onPostExecute(AppSetupResult result) {
		super.onPostExecute(result);
		if (_handle != null) {
			Message m = Message.obtain();
			m.obj = result;
			_handle.sendMessage(m);
		}
	}
}
