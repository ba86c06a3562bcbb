package com.cynebex.icomfort.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.Toast;

import com.cynebex.icomfort.asynctasks.SetupAppAsyncTask;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.utils.CrashHandler;
import com.cynebex.icomfort.view.CustomToast;

/**
 * Splash screen. It waits a fixed time, runs the app setup task, and then opens the buildings list
 * or the login screen depending on the stored login state.
 */
public class SplashActivity extends BaseActivity {

	private boolean isActivityShown = true;
	private boolean isProceedPending = false;
	/**
	 * Call back handler when all the app setup completes.
	 */
	private Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			processResult((SetupAppAsyncTask.AppSetupResult) msg.obj);
		};
	};

	DialogInterface.OnClickListener onClickListner = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeGA();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.splash);
		// This replaces the process-wide default handler, so it receives uncaught exceptions from
		// every thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(
				new CrashHandler(this));
		// Setup does not start until this timer finishes, so the splash always shows for at least
		// 6 seconds.
		waitSomeTime(6);
	}

	void initializeGA() {
		try {
			IComfortApplication application = (IComfortApplication) getApplication();
			application.initialize();
		} catch (Exception e) {

		}
	}

	/**
	 * Shows a generic custom toast.
	 * @param stringId resource id of the string to show.
	 */
	private void showToast(int stringId) {
		CustomToast.makeText(this, this.getText(stringId), Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("deprecation")
	/**
	 * Checks if airplane mode is turned on or off.
	 * @param mContext application context.
	 * @return true or false.
	 */
	public static boolean isAirplaneModeOn(Context mContext) {
		boolean isModeOn = false;
		// A missing setting reads as the default 0, which counts as airplane mode off.
		if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
			isModeOn = true;
		}
		return isModeOn;
	}

	/**
	 * Checks if network connection is available or not.
	 * @param ctx application context.
	 * @return true or false.
	 */
	public static final boolean isInternetAvailable(Context ctx) {
		boolean isAvailable = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != connectivityManager) {
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null) {
					// A network that is still connecting counts as available. No active network,
					// or any exception while querying, gives false.
					isAvailable = networkInfo.isConnectedOrConnecting();
				}
			}
		} catch (Exception ex) {
		}
		return isAvailable;
	}

	private void waitSomeTime(int timeInSeconds) {
		// The duration is given in milliseconds, e.g. 6 seconds gives 6000 ms. The 1000 ms ticks
		// do nothing, so only onFinish matters.
		new CountDownTimer(timeInSeconds * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				setupApplication();
			}
		}.start();
	}

	/**
	 * Starts the asynchronous application setup.
	 */
	private void setupApplication() {
		SetupAppAsyncTask setupTask = new SetupAppAsyncTask(this, callbackHandler);
		setupTask.execute();
	}

	/**
	 * Processes results and further action.
	 * @param result setup result.
	 */
	private void processResult(SetupAppAsyncTask.AppSetupResult result) {
		switch (result) {
		case Proceed:
			// A Proceed result navigates only while isActivityShown is true. One that arrives while
			// the screen is paused waits for onResume.
			if (isActivityShown) {
				showNextScreen();
			} else {
				isProceedPending = true;
			}
			break;
		case Halt:
			// onClickListner is passed so that its click closes this screen.
			showToast("No Internet Connection", "No internet connection. Shutting down.", onClickListner);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityShown = false;
	}

	/**
	 * Show the next screen based on user logged in or not.
	 */
	private void showNextScreen() {
		// Both branches finish the splash, so pressing back from the next screen does not return
		// here.
		if (isStatyUserLoggedInChecked()) {
			startActivity(new Intent(this, BuildingsListActivity.class));
			finish();
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityShown = true;
		if (isProceedPending) {
			isProceedPending = false;
			showNextScreen();
		}
	}
}
