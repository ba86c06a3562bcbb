/*
 * Shows a full-screen splash, waits six seconds, runs the app setup task, then routes the user to
 * the next screen. The setup result arrives on callbackHandler; processResult either navigates now
 * or sets isProceedPending so onResume navigates later. A logged-in user goes through a chain of
 * web requests (buildings, then systems, then thermostats), each reply delivered on its own
 * Handler and each step choosing a list screen or the next request. Fields such as buildingId,
 * locationZip, systemName and gatewaySNo are filled by earlier steps and read by later ones, so
 * the chain must run in that order.
 */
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
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.Toast;

import com.cynebex.icomfort.asynctasks.CynebexAsyncWebRequestTask;
import com.cynebex.icomfort.asynctasks.SetupAppAsyncTask;
import com.cynebex.icomfort.builder.BuildingBuilder;
import com.cynebex.icomfort.builder.SystemsBuilder;
import com.cynebex.icomfort.builder.ThermostatBuilder;
import com.cynebex.icomfort.model.Building;
import com.cynebex.icomfort.model.HvacSystem;
import com.cynebex.icomfort.model.Thermostat;
import com.cynebex.icomfort.restapi.CynebexRequestBuildings;
import com.cynebex.icomfort.restapi.CynebexRequestSystems;
import com.cynebex.icomfort.restapi.CynebexRequestThermostat;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.utils.IcomfortPreferencesManager;
import com.cynebex.icomfort.utils.ThermostatLookupInfoManager;
import com.cynebex.icomfort.view.CustomToast;
import com.prilero.androidshared.utils.AbstractHttpHelper;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity1 extends BaseActivity {

	/**
	 * Starts true, is cleared in onPause and set again in onResume; processResult reads it to
	 * decide whether navigation may happen now.
	 */
	private boolean isActivityShown = true;
	/**
	 * Set when a Proceed result arrives while paused; onResume clears it before navigating, so the
	 * deferred transition runs once.
	 */
	private boolean isProceedPending = false;
	/**
	 * Call back handler when all the app setup completes.
	 */
	private Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The message object must be an AppSetupResult; the Handler is bound to the looper of
			// the thread that creates the activity, so processResult runs there.
			processResult((SetupAppAsyncTask.AppSetupResult) msg.obj);
		};
	};

	/**
	 * Passed with the Halt message; any button click closes the splash.
	 */
	DialogInterface.OnClickListener onClickListner = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tracking failures, including a failed cast of the application object, are swallowed so
		// the splash still appears.
		try {
			IComfortApplication application = (IComfortApplication) getApplication();
			application.trackScreenView("SplashActivity1");
		} catch (Exception e) {
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.splash);
		// Started after the layout is set; when it ends, setup begins.
		waitSomeTime(6);
	}

	private void showToast(int stringId) {
		CustomToast.makeText(this, this.getText(stringId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the system setting with a default of 0, so a missing value counts as off and any
	 * nonzero value counts as on.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAirplaneModeOn(Context mContext) {
		boolean isModeOn = false;
		if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
			isModeOn = true;
		}
		return isModeOn;
	}

	/**
	 * Returns false when there is no connectivity service, no active network, or any exception; a
	 * network still connecting counts as available.
	 */
	public static final boolean isInternetAvailable(Context ctx) {
		boolean isAvailable = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != connectivityManager) {
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null) {
					isAvailable = networkInfo.isConnectedOrConnecting();
				}
			}
		} catch (Exception ex) {
		}
		return isAvailable;
	}

	private void waitSomeTime(int timeInSeconds) {
		// For 6 seconds this is 6000 ms in total, ticking every 1000 ms; the ticks do nothing and
		// only onFinish matters.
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
		// The task reports back through callbackHandler, whose message carries the AppSetupResult.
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
		// The message carries onClickListner, whose click finishes the activity.
		case Halt:
			showToast("No Internet Connection", "No internet connection. Shutting down.", onClickListner);
			break;
		// Any other result is ignored and the splash stays on screen.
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
		// A logged-in user starts the buildings request chain rather than going straight to a list
		// screen.
		if (isStatyUserLoggedInChecked()) {
			getBuildings();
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

	private Handler webRequestHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Buildings reply; the message object is taken as a web result of Building entities.
			setUpList((CynebexWebResult<Building>) msg.obj);
		};
	};

	private void getBuildings() {
		// A blank or whitespace-only user name sends no request, leaving the splash in place.
		if (getUserName().trim().length() > 0) {
			// Static credentials on AbstractHttpHelper are set from saved preferences before the
			// request, so they apply to every later request that reads them.
			AbstractHttpHelper.adminUsername =IcomfortPreferencesManager.getUsername(this);
			AbstractHttpHelper.adminPassword = IcomfortPreferencesManager.getpassword(this);
			CynebexRequestBuildings request = new CynebexRequestBuildings();
			Log.e("############################", "#######################################[" + getUserName()+"]");
			request.username = getUserName();
			request.requestType = BuildingBuilder.WebRequestTypeBuilding.GetBuildings;
			request.requestDelegate = new BuildingBuilder();

			new CynebexAsyncWebRequestTask(true, this, webRequestHandler, getProgressBar())
					.execute(request);
		}
	}

	// building list
	private List<Building> buildings;
	private int selectedBuildingPosition;

	/**
	 * A null entity list does nothing. An empty list or more than one building opens
	 * BuildingsListActivity. Exactly one building (size 1, position 0) stores its ID and zip,
	 * which filterSystemsByBuilding and later intents read, and then requests systems.
	 */
	private void setUpList(CynebexWebResult<Building> webresult) {
		buildings = webresult.entities;

		if (buildings != null) {
			if (buildings != null && buildings.size() > 0) {
				if (buildings.size() > 1) {
					Intent intent = new Intent(this, BuildingsListActivity.class);
					startActivity(intent);
					finish();
				} else {
					selectedBuildingPosition = 0;
					buildingId = buildings.get(selectedBuildingPosition).buildingID;
					locationZip = buildings.get(selectedBuildingPosition).zip;
					getSystems();
				}

			} else {
				Intent intent = new Intent(this, BuildingsListActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Asks for all of the user's systems; narrowing to the chosen building happens when the reply
	 * arrives.
	 */
	private void getSystems() {
		CynebexRequestSystems request = new CynebexRequestSystems();
		request.username = getUserName();
		request.requestType = SystemsBuilder.WebRequestTypeSystems.GetSystems;
		request.requestDelegate = new SystemsBuilder();
		new CynebexAsyncWebRequestTask(true, this, systemsWebRequestHandler, getProgressBar())
				.execute(request);
	}

	private Handler systemsWebRequestHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			decideSystemsScreen((CynebexWebResult<HvacSystem>) msg.obj);
		};

	};

	/**
	 * A null reply is ignored. With no matching systems a message is shown; with more than one the
	 * systems list opens; with exactly one its name, gateway and zip are stored and its zones are
	 * requested.
	 */
	protected void decideSystemsScreen(CynebexWebResult<HvacSystem> webresult) {
		if (webresult != null) {
			List<HvacSystem> hvacSystems = new ArrayList<>();
			hvacSystems = filterSystemsByBuilding(webresult, hvacSystems);
			if (hvacSystems != null && !hvacSystems.isEmpty()) {
				if (doesMultipleSystemsExist(hvacSystems)) {
					startSystemsListActivity(hvacSystems);
				} else {
					systemName = hvacSystems.get(0).systemName;
					gatewaySNo = hvacSystems.get(0).gatewaySno;
					// filterSystemsByBuilding set this system's location ID to the building zip,
					// so this reassigns the same value.
					locationZip = hvacSystems.get(0).getLocationID();
					// Lookup info for the gateway is stored before the zone request goes out.
					ThermostatLookupInfoManager.getInstance().storeThermostatLookupInfo(SplashActivity1.this, gatewaySNo);
					getZones(gatewaySNo);
				}
			} else {
				showToast(getResources().getString(R.string.system_not_found),
						getResources().getString(R.string.no_systems_associated));
			}
		}
	}

	/**
	 * Check if multiple systems exists or not.
	 * 
	 * @param hvacSystems
	 *            systems list
	 * @return true or false
	 */
	private boolean doesMultipleSystemsExist(List<HvacSystem> hvacSystems) {
		return hvacSystems.size() > 1;
	}

	/**
	 * Relies on buildingId, which setUpList sets before getSystems runs; an ID such as "ab"
	 * matches a system whose building ID is "AB".
	 */
	private List<HvacSystem> filterSystemsByBuilding(CynebexWebResult<HvacSystem> webresult,
			List<HvacSystem> hvacSystems) {
		// Building IDs match case-insensitively. Each matching system is modified in place by
		// setting its location ID. A reply without a list keeps none.
		if (webresult.entities == null) return hvacSystems;
		for (HvacSystem system : webresult.entities) {
			if (buildingId.equalsIgnoreCase(system.buildingID)) {
				system.setLocationID(locationZip);
				hvacSystems.add(system);
			}
		}
		return hvacSystems;
	}

	// zones
	private String systemName;
	private String gatewaySNo;
	private String buildingId;
	private String locationZip;

	/**
	 * Extra key under which the systems JSON is passed to SystemsListActivity.
	 */
	private final String systemsList = "systemsList";

	/**
	 * To get zones.
	 * 
	 * @param gatewaySerialNumber
	 *            gateway serial number.
	 */
	private void getZones(final String gatewaySerialNumber) {
		CynebexRequestThermostat request = new CynebexRequestThermostat();
		request.gatewaySerialNumber = gatewaySerialNumber;
		request.requestType = ThermostatBuilder.WebRequestTypeThermostat.GetThermostat;
		request.requestDelegate = new ThermostatBuilder();
		new CynebexAsyncWebRequestTask(true, this, zonesWebRequestHandlerThermostat, getProgressBar())
				.execute(request);
	}

	/**
	 * Start systems list activity for the selected building.
	 * 
	 * @param hvacSystems
	 *            systems list.
	 */
	private void startSystemsListActivity(List<HvacSystem> hvacSystems) {
		// Reads buildings at selectedBuildingPosition, which setUpList sets to 0 on the
		// single-building path that leads here. The splash finishes even when no JSON was built,
		// in which case no activity starts.
		Intent intent = new Intent(this, SystemsListActivity.class);
		if (hvacSystems != null) {
			String json = new SystemsBuilder().getJSONFromSystemsList(hvacSystems);
			if (json != null) {
				intent.putExtra(systemsList, json);
				intent.putExtra("buildingId", buildings.get(selectedBuildingPosition).buildingID);
				intent.putExtra("buildingName", buildings.get(selectedBuildingPosition).buildingName);
				intent.putExtra("WEATHER_ZIP", buildings.get(selectedBuildingPosition).zip);
				startActivity(intent);
			}
		}
		finish();
	}

	private Handler zonesWebRequestHandlerThermostat = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			decideZonesScreen((CynebexWebResult<Thermostat>) msg.obj);
		};

	};

	/**
	 * Decide to start next activity. Multiple zones list or single zone
	 * activity.
	 * 
	 * @param webresult
	 *            webresult.
	 */
	protected void decideZonesScreen(CynebexWebResult<Thermostat> webresult) {
		// A null reply is ignored and an empty list shows a message; both the many-zone and
		// single-zone cases open ThermostatZonesActivity, differing in the JSON passed.
		if (webresult != null) {
			List<Thermostat> thermastats = webresult.entities;
			if (thermastats != null && !thermastats.isEmpty()) {
				if (doesMultipleZonesExist(thermastats)) {
					startZonesListActivity(thermastats);
				} else {
					startThermostatZoneActivity(thermastats.get(0));
				}
			} else {
				showToast(getString(R.string.system_not_found), getString(R.string.no_thermostats_associated));
			}
		}
	}

	/**
	 * Check if multiple zones exists or not.
	 * 
	 * @param thermostatslist
	 *            thermostats list
	 * @return true or false
	 */
	private boolean doesMultipleZonesExist(List<Thermostat> thermostatslist) {
		return thermostatslist.size() > 1;
	}

	/**
	 * Start zones list activity.
	 * 
	 * @param thermostat
	 *            thermostats list.
	 */
	private void startZonesListActivity(List<Thermostat> thermostat) {
		Intent intent = new Intent(this, ThermostatZonesActivity.class);
		ThermostatBuilder thermostatbuilder = new ThermostatBuilder();
		if (thermostat != null) {
			String thermastatsJSON = thermostatbuilder.getJSONFromThermostatList(thermostat);
			if (thermastatsJSON != null) {
				intent.putExtra("thermostatJSON", thermastatsJSON);
				intent.putExtra("systemName", systemName);
				intent.putExtra("gatewaySN", gatewaySNo);
				// The preferred temperature unit comes from the first thermostat in the list.
				intent.putExtra("prefTemp", thermostat.get(0).getPrefTemperatureUnits());
				intent.putExtra("WEATHER_ZIP", locationZip);
				startActivity(intent);
				// The splash finishes only when JSON was built; otherwise it stays on screen.
				finish();
			}
		}
	}

	/**
	 * Start single zone activity.
	 * 
	 * @param thermostat
	 *            thermostat.
	 */
	private void startThermostatZoneActivity(Thermostat thermostat) {
		// Opens the same screen as the list case, with JSON built from a single thermostat.
		Intent intent = new Intent(this, ThermostatZonesActivity.class);
		ThermostatBuilder thermostatbuilder = new ThermostatBuilder();
		if (thermostat != null) {
			String thermastatsJSON = thermostatbuilder.getJSONFromThermostat(thermostat);
			if (thermastatsJSON != null) {
				intent.putExtra("thermostatJSON", thermastatsJSON);
				intent.putExtra("gatewaySN", gatewaySNo);
				intent.putExtra("systemName", systemName);
				intent.putExtra("prefTemp", thermostat.getPrefTemperatureUnits());
				intent.putExtra("WEATHER_ZIP", locationZip);
				startActivity(intent);
				finish();
			}
		}
	}

}
