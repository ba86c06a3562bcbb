/*
 * Runs one web request off the UI thread and routes its outcome. doInBackground hands the request
 * to its own delegate, and onPostExecute either posts a successful result to a Handler or shows a
 * toast for the failure. If the superclass reports no connection, the task cancels itself before
 * running. The static flag MMPrefs.isAlertshown lets only one toast show at a time, and the OK
 * listener clears it. A 401 on a request that is not a login sets isLogoutNeeded, so pressing OK
 * logs the user out.
 */
package com.cynebex.icomfort.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.BadTokenException;
import android.widget.ProgressBar;

import com.cynebex.icomfort.activity.BuildingsListActivity;
import com.cynebex.icomfort.restapi.AbstractCynebexWebRequest;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.utils.IcomfortPreferencesManager;
import com.cynebex.icomfort.view.CustomToast;
import com.prilero.androidshared.utils.MMPrefs;
import com.prilero.androidshared.utils.NetworkConnection;

public class CynebexAsyncWebRequestTask extends
		AbstractAsyncRequest {

	private ProgressBar _progressBar;
	private boolean isLogoutNeeded = false;
	private Handler _handle;
	private boolean _isLoginRequest = false;

	public CynebexAsyncWebRequestTask(boolean shouldToastWhenNoNetworkIsPresent,
			Context context, Handler handle,
			ProgressBar progressBar) {

		super(context, shouldToastWhenNoNetworkIsPresent);
						
		_handle = handle;
		_progressBar = progressBar;

	}

	public CynebexAsyncWebRequestTask(boolean shouldToastWhenNoNetworkIsPresent,
			Context context, Handler handle, ProgressBar progressBar,
			boolean isLoginRequest) {

		super(context, shouldToastWhenNoNetworkIsPresent);
						
		_handle = handle;
		_progressBar = progressBar;
		_isLoginRequest = isLoginRequest;

	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		// The toast depends on NetworkConnection, while the cancel decision below uses the
		// superclass's isConnected field.
		if (context != null) {
			if (!NetworkConnection.isConnected(context)) {
				showToast(R.string.no_internet_title, R.string.no_internet_connection);
				}
		}
		if (!isConnected) {
			cancel(true);
		} else if (_progressBar != null) {
			_progressBar.setVisibility(View.VISIBLE);
		}

		
	}

	/**
	 * A toast appears only when toasting was requested, no other toast is flagged open, and
	 * context is non-null. A BadTokenException, raised when the window can no longer show dialogs,
	 * resets the flag so later toasts are not blocked.
	 */
	private void showToast(int title, int message) {
		try {
			if (shouldToastWhenNoNetworkIsPresent && !MMPrefs.isAlertshown&& context!=null) {
				MMPrefs.isAlertshown = true;
					CustomToast.makeText(
						context,
						context.getText(title),
						context.getText(message),
						okListner).show();
				}
		} catch (BadTokenException e) {
			Log.e("BadTokenException", "=====>" + e.getMessage());
			MMPrefs.isAlertshown = false;
		}
	}
	

	/**
	 * Clearing the flag lets the next toast appear. Logout happens only when a 401 on a request
	 * that is not a login set isLogoutNeeded before the toast was shown.
	 */
	OnClickListener okListner = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			MMPrefs.isAlertshown = false;
			if (isLogoutNeeded) {
				logoutSession();
				
			}
		}
	};

	@Override
	protected CynebexWebResult<?> doInBackground(
			AbstractCynebexWebRequest... params) {
		
									
		super.doInBackground(params);

		// Only the first request is run, through its own requestDelegate, which gets that request
		// passed back. A null array or a null first element yields a null result.
		return (params != null && params[0] != null) ? params[0].requestDelegate
				.execute(params[0]) : null;
	}

	@Override
	protected void onPostExecute(CynebexWebResult<?> result) {
		
	
		super.onPostExecute(result);

		if (!isCancelled()) {

			// The 401 check comes before the success check, so a 401 always produces a toast and
			// never reaches the Handler. result must be non-null for this read.
			if (result.statusCode == 401) {
				
				// For the login request, a 401 means bad credentials and the session is kept.
				// Elsewhere it is treated as a changed password and ends in logout.
				if (_isLoginRequest) {
					showToast(R.string.invalid_login, R.string.login_status_401);
				} else {
					isLogoutNeeded = true;
					showToast(R.string.password_changed, R.string.password_changed_message);
				}
				
			} else if (result.successful)
				sendMessage(result);

			else if (result.statusCode == 0) {
				// Status 0 is only logged, with no toast, and any other failure shows the
				// server-not-responding toast.
				Log.i("onPostExecute", "StatusCode is 00");

			} else {
				showToast(R.string.registration_incomplete, R.string.server_not_responding);
				
				}

			// The progress bar is hidden only on this path; a cancelled task leaves it as it was.
			if (_progressBar != null) {
				_progressBar.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * With no Handler, a successful result is dropped.
	 */
	private void sendMessage(CynebexWebResult<?> result) {
		if (_handle != null) {
			// The handler receives the CynebexWebResult in msg.obj.
			Message m = Message.obtain();
			m.obj = result;
			_handle.sendMessage(m);
			
		}
	}
	
	/**
	 * Clears the stored username and the stay-logged-in setting, then finishes the current screen
	 * and opens BuildingsListActivity with CLEAR_TOP. context must be an Activity, or the cast
	 * fails.
	 */
	protected void logoutSession() {
				
		IcomfortPreferencesManager.storeUsername(context, "");
		IcomfortPreferencesManager.setStayUserLoggedIn(context, false);
		
		Intent intent = new Intent(context,BuildingsListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Activity)context).finish();
		context.startActivity(intent);
		
		
	}

}
