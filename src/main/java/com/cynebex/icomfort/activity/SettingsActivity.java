/*
 * Drives the settings screen, which runs in one of two states chosen during onCreate: a plain
 * state that only offers the about link and the app version, and a thermostat state entered when
 * the starting intent carries one thermostat as JSON together with the full zone list. In the
 * thermostat state, a tap on the mode checkbox rewrites the thermostat's schedule mode, then
 * either fetches program info for the current schedule or builds it from the thermostat's own set
 * points, and passes it to setProgramInfo; demo users skip the program-info web requests and write
 * straight into the local list. The flags isChangedValues and isUpdatedToserver are shared by
 * onClick, the program-info handlers and onKeyDown, and they hold the back key until a response
 * has been handled. On back or need help, the zone list goes back to the caller as JSON under the
 * thermostatJSON key.
 */
package com.cynebex.icomfort.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cynebex.icomfort.asynctasks.CynebexAsyncWebRequestTask;
import com.cynebex.icomfort.builder.AboutBuilder;
import com.cynebex.icomfort.builder.ThermostatBuilder;
import com.cynebex.icomfort.model.About;
import com.cynebex.icomfort.model.Thermostat;
import com.cynebex.icomfort.model.ThermostatIO;
import com.cynebex.icomfort.model.ThermostatProgramInfo;
import com.cynebex.icomfort.restapi.CynebexRequestAbout;
import com.cynebex.icomfort.restapi.CynebexRequestThermostat;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.view.CustomToast;
import com.prilero.androidshared.utils.MMLogger;

import java.util.List;

/**
 * SettingsActivity is class for the Settings Screen where it allows users to
 * set the Mode on the thermostat, Need-Help & Alerts
 * 
 * 
 */
public class SettingsActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Set to this activity in initUi, and the click listeners are registered by casting it to
	 * OnClickListener, so it must be assigned before initSettingsThermostatUi runs.
	 */
	private Context context = null;
	private CheckBox modeCheckBox = null;
	private TextView temperatureUnitLableText = null, modeLableText = null,
			versionText = null;
	private String gatewaySerialNumber = null;
	private Thermostat mThermostat;
	private ThermostatIO ioClass;
	/**
	 * Codes compared case-insensitively against the thermostat's string fields: "1" in the
	 * temperature unit means Celsius, and the schedule mode is "1" for program and "0" for manual.
	 */
	private String CELSIUS = "1";
	private String MANUAL_MODE = "0";
	private String PROGRAM_MODE = "1";
	private IComfortApplication applicationClass;
	/**
	 * Holds -1 until getIntentValues sets it to SETTINGS_STATE_NORMAL or
	 * SETTINGS_STATE_THERMOSTAT; the thermostat-only paths check it for the latter.
	 */
	private int activityCurrentState = -1;
	private final int SETTINGS_STATE_NORMAL = 1;
	private final int SETTINGS_STATE_THERMOSTAT = 2;
	/**
	 * All zones of the gateway, decoded from the thermostatListJSON extra; the edited thermostat
	 * is written back at position zoneNumber, and a successful set response replaces the whole
	 * list.
	 */
	private List<Thermostat> updatedList;
	/**
	 * Zone number of the edited thermostat, parsed as an int and used directly as its position in
	 * updatedList, so zone 2 is expected at index 2.
	 */
	private int zoneNumber;
	private LinearLayout thermostatSettingsLinearLayout = null,
			aboutLinearLayout = null, needHelpLinearLayout = null,
			alertsLinearLayout = null, layoutDivider = null;
	private WebView aboutWebView = null;
    private final String CONNECTION_STATUS_BAD = "BAD" ;
    private final String AWAY_MODE_ON = "1" ;
    private final String THERMOSTAT_JSON ="thermostatJSON" ;
    private final String gatewaySNo = "gatewaySNo" ;
    private final String SETTINGS_NEED_HELP = "settings_need_help" ;
    private final String THERMOSTATS_LIST_JSON = "thermostatListJSON" ;
	private CheckBox checkBox ;
    /**
     * False from the moment a mode change starts until the program-info response handling or the
     * demo path finishes; while it is false and isChangedValues is true, onKeyDown swallows the
     * back key.
     */
    private boolean isUpdatedToserver = false ;
    /**
     * Set only by a tap on the mode checkbox; without it, back finishes the screen without setting
     * a result, so the caller sees the default canceled result.
     */
    private boolean isChangedValues = false ;
    public String iPROGRAM_MODE= "1";
    public String iMANUAL_MODE= "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
        // The title bar image is decoded and used as the action bar background, and the action bar
        // then shows only the custom title view that initUi fills in.
        Bitmap titleBarBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.title_bar);
        BitmapDrawable actionBarBackground = new BitmapDrawable(getResources(), titleBarBitmap);
        getSupportActionBar().setBackgroundDrawable(actionBarBackground);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_title);

        isUpdatedToserver = false ;

		applicationClass = (IComfortApplication) getApplication();
		ioClass = new ThermostatIO();
		// Order matters: getIntentValues picks the state and loads mThermostat, and initUi needs
		// both to choose which sections to show and whether to manage the checkbox.
		// isChangedValues is cleared afterwards, so setup never counts as a user change.
		getIntentValues();
		initUi();
        isChangedValues = false ;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_activity_options_menu, menu);
		return true;
	}


	/**
	 * This method is called to get the Intent Extra Values
	 */
	private void getIntentValues() {
		// The presence of the thermostatJSON extra alone selects the thermostat state;
		// getThermostat then also reads the list extra.
		if (getIntent().hasExtra(THERMOSTAT_JSON)) {
			activityCurrentState = SETTINGS_STATE_THERMOSTAT;
			getThermostat();
		} else {
			activityCurrentState = SETTINGS_STATE_NORMAL;
		}
	}

	/**
	 * This method is called to initialise all the UI elements
	 */
	private void initUi() {
		context = this;
        setTitleBarText(getString(R.string.settings)) ;
        ((TextView)getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar)).setText(getString(R.string.settings));
		initialiseTitleProgressBar();

		aboutLinearLayout = (LinearLayout) findViewById(R.id.settings_about_Layout);
		aboutLinearLayout.setOnClickListener((OnClickListener) context);

		versionText = (TextView) findViewById(R.id.settings_version_value);
		// The version label comes from the package manager; if looking up the app's own package
		// fails, the label keeps its layout text.
		try {
			versionText.setText(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Thermostat sections stay hidden in the plain state, and mThermostat is set only in the
		// thermostat state, so the null check also limits manageProgramModeCheckBox to that state.
		if (activityCurrentState == SETTINGS_STATE_THERMOSTAT) {
			initSettingsThermostatUi();
		}
		if(mThermostat!=null){
			manageProgramModeCheckBox();
		}
	}

	private void manageProgramModeCheckBox() {
		// The checkbox is disabled when the connection reads BAD, except for demo users, and
		// whenever away mode is "1"; either condition is enough, and nothing here enables it
		// again.
		if (mThermostat.getConnectionStatus().equalsIgnoreCase(CONNECTION_STATUS_BAD) && !applicationClass.isDemoUser()) {
		    ((CheckBox)findViewById(R.id.settings_mode_checkbox)).setEnabled(false);			
		}
		if (mThermostat.getAwayMode().equalsIgnoreCase(AWAY_MODE_ON)) {
		    ((CheckBox)findViewById(R.id.settings_mode_checkbox)).setEnabled(false);
		}
	}

	/**
	 * This method is called to initialised UI elements when got started with a
	 * SETTINGS_STATE_THERMOSTAT activity state
	 */
	private void initSettingsThermostatUi() {
		// Reveals the divider, the alerts row and the thermostat section, which the plain state
		// leaves hidden, and routes their clicks to onClick.
		layoutDivider = (LinearLayout) findViewById(R.id.settings_Layout_divider);
		layoutDivider.setVisibility(View.VISIBLE);
		alertsLinearLayout = (LinearLayout) findViewById(R.id.settings_alerts_Layout);
		alertsLinearLayout.setVisibility(View.VISIBLE);
		alertsLinearLayout.setOnClickListener((OnClickListener) context);

		thermostatSettingsLinearLayout = (LinearLayout) findViewById(R.id.settings_thermostat_layout);
		thermostatSettingsLinearLayout.setVisibility(View.VISIBLE);

		temperatureUnitLableText = ((TextView) findViewById(R.id.unit_label_txt));
		modeCheckBox = (CheckBox)findViewById(R.id.settings_mode_checkbox);
		modeCheckBox.setOnClickListener((OnClickListener) context);
		modeLableText = ((TextView) findViewById(R.id.mode_label_txt));
		needHelpLinearLayout = (LinearLayout) findViewById(R.id.settings_help_Layout);
		needHelpLinearLayout.setOnClickListener((OnClickListener) context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just once, so the checkbox and labels are redrawn from
		// mThermostat after returning from the alerts screen or the about page.
		if (activityCurrentState == SETTINGS_STATE_THERMOSTAT) {
			setUIForThermostatSettings();
		}
	}

	/**
	 * This method is called to set the UI elements for thermostat settings
	 */
	private void setUIForThermostatSettings() {
		if(mThermostat!=null){
			// The box is ticked only for schedule mode "1" and the mode label reads manual only
			// for "0"; the unit label shows Celsius only for "1" and Fahrenheit for any other
			// value.
			modeCheckBox
					.setChecked(mThermostat.getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE));
			temperatureUnitLableText.setText(getString(mThermostat
							.getPrefTemperatureUnits().equalsIgnoreCase(CELSIUS) ? R.string.settings_celsius_mode
							: R.string.settings_fahrenheit_mode));
			modeLableText.setText(getString(mThermostat.getProgramScheduleMode()
					.equalsIgnoreCase(MANUAL_MODE) ? R.string.settings_manual_mode
					: R.string.settings_program_mode));

		}
	}

	/**
	 * This method stores a boolean value under the given key in the default
	 * shared preferences
	 * 
	 * @param key
	 * @param keyValue
	 */

	public void checkPrefrances(String key, boolean keyValue) {
		// commit writes synchronously and returns only after the value is stored, unlike apply.
		SharedPreferences sharedPreferance = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editer = sharedPreferance.edit();
		editer.putBoolean(key, keyValue);
		editer.commit();
	}

	/**
	 * This method is called to get the thermostat information from Intent
	 * extras
	 */
	private void getThermostat() {
		// Decodes the single thermostat and the full zone list from their JSON extras;
		// Integer.parseInt throws NumberFormatException during onCreate if the zone number is not
		// numeric.
		String json = getIntent().getStringExtra(THERMOSTAT_JSON);
		String fullListJson = getIntent().getStringExtra(THERMOSTATS_LIST_JSON);
		mThermostat = new ThermostatBuilder()
				.getThermostatFromJson(json);
		zoneNumber = Integer.parseInt(mThermostat.getZoneNumber());
		updatedList = new ThermostatBuilder().getThermostatListFromJson(fullListJson);
		gatewaySerialNumber = mThermostat.getGatewaySN();
		MMLogger.logInfo("SettingsActivty AWAY_MODE in Settings", mThermostat.getAwayMode());
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. Before starting, the about and alerts branches log a navigation
		// event when the application object is present.
		if (v.getId() == R.id.settings_about_Layout) {
			if (applicationClass != null) {
				applicationClass
						.trackEvent(
								getString(R.string.navigation_event_action),
								"Starting About Activity",
								"UserId: " + getUserName() + "Time: "
										+ applicationClass.getCurrentTimeStamp());
			}
			startAboutActivity();
		} else if (v.getId() == R.id.settings_help_Layout) {
			getIntoThermostatHelpMode();
		} else if (v.getId() == R.id.settings_alerts_Layout) {
			if (applicationClass != null) {
				applicationClass
						.trackEvent(
								getString(R.string.navigation_event_action),
								"Starting Alerts Activity",
								"UserId: " + getUserName() + "Time: "
										+ applicationClass.getCurrentTimeStamp());
			}
			showAlertsActivity();
		} 
		else if (v.getId() == R.id.settings_mode_checkbox) {
            // A CheckBox has already toggled by the time onClick fires, so updateModeInfo reads
            // the new choice; for example, ticking it sets the mode to "1", and
            // setThermostatModeInfo then fetches program info.
            isChangedValues = true ;
			updateModeInfo() ;
			setThermostatModeInfo();
		}
	}

	/**
	 * This method is called to start AboutActivity by sending the request to
	 * Server
	 */
	private void startAboutActivity() {
		// The about page is not a screen in this app: only the request is sent here, and
		// aboutWebRequestResponse opens the returned URL.
		sendAboutRequest();
	}

	/**
	 * This method is called to send About Request to Server
	 */
	private void sendAboutRequest() {
		try {
			CynebexRequestAbout request = new CynebexRequestAbout();
			request.requestType =  AboutBuilder.WebRequestTypeAbout.GetAbout ;
			request.requestDelegate = new AboutBuilder();
			if (applicationClass != null) {
				applicationClass.trackEvent(
						getString(R.string.api_call_event),
						"GetAbout API Request",
						"Request Time: "
								+ applicationClass.getCurrentTimeStamp());
			}
			// Runs the GetAbout request in the async task; its result reaches
			// aboutWebRequestHandler as msg.obj.
			new CynebexAsyncWebRequestTask(true, this,
					aboutWebRequestHandler, getProgressBar())
					.execute(request);
		} catch (Exception e) {
			MMLogger.logError(this, "iComfort",
					"Exception occured in validateUser", e);
		}
	}

	/**
	 * About Web Request Handler
	 */
	private Handler aboutWebRequestHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The Handler is created during field initialisation on the thread that builds the
			// activity, so this runs on the main thread, where starting an activity and showing a
			// toast are allowed.
			aboutWebRequestResponse((CynebexWebResult<About>) msg.obj);			
		}
	};

	/**
	 * This method gets triggered when the about web request completes. On
	 * success it opens the returned about URL, otherwise it shows a toast.
	 * 
	 * @param webResult
	 *            object contains whether about Web Request for was succeeded or
	 *            not.
	 */
	@SuppressWarnings("static-access")
	private void aboutWebRequestResponse(CynebexWebResult<About> webResult) {
		// The result, its entity and the URL must all be non-null; anything else, including a
		// failed request with no entity, shows the server-not-responding toast.
		if (webResult != null && webResult.entity != null&& webResult.entity.aboutURLString != null ) {
			if (applicationClass != null) {
				applicationClass.trackEvent(
						getString(R.string.api_call_event),
						"GetAbout API Response "
								+ webResult.entity.aboutURLString,
						"Response Time: "
								+ applicationClass.getCurrentTimeStamp());
			}
			MMLogger.logInfo("AboutResponse", webResult.entity.aboutURLString);
			// ACTION_VIEW hands the URL to whatever installed app handles that URI, typically a
			// browser.
			Intent showWebPage = new Intent(Intent.ACTION_VIEW,Uri.parse(webResult.entity.aboutURLString));
			startActivity(showWebPage);
		} else {
			CustomToast.makeText(context,
					context.getText(R.string.server_not_responding),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Gets into the thermostat help mode when the need help element is clicked
	 * in SETTINGS_STATE_THERMOSTAT activity state.
	 */
	private void getIntoThermostatHelpMode() {
		// In the thermostat state, updatedList is serialised and returned with the need-help flag;
		// if serialisation gives null, no result is set. The screen finishes in every case.
		if (activityCurrentState == SETTINGS_STATE_THERMOSTAT) {
			Intent intent = new Intent();
			intent.putExtra(SETTINGS_NEED_HELP, true);
			String thermostatsJSON = new ThermostatBuilder()
					.getJSONFromThermostatList(updatedList);
			if(thermostatsJSON!=null){
				intent.putExtra(THERMOSTAT_JSON, thermostatsJSON);
				setResult(RESULT_OK, intent);
			}
		}
		finish();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the thermostat state with a user change is special: while isUpdatedToserver is
		// false, returning true consumes the key, so the screen stays until a response is handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (activityCurrentState == SETTINGS_STATE_THERMOSTAT && isChangedValues)  {
			    if(!isUpdatedToserver){
			        return true;
			    }
				Intent intent = new Intent();				
				if(!isUpdatedToserver){
					updatedList.set(zoneNumber, mThermostat);
				}
				// The whole zone list goes back under the same THERMOSTAT_JSON key that brought in
				// a single thermostat, as on the help path.
				String thermostatsJSON = new ThermostatBuilder().getJSONFromThermostatList(updatedList);
				// The result is set only if the list serialises; otherwise the caller gets the
				// default canceled result, although the screen still finishes.
				if (thermostatsJSON != null) {
					intent.putExtra(THERMOSTAT_JSON, thermostatsJSON);
					MMLogger.logInfo("SettingsActivty AWAY_MODE finishing Settings", mThermostat.getAwayMode());
					setResult(RESULT_OK, intent);
				} 
			}
			// Every back press that is not consumed above finishes the screen, in either state,
			// and is then passed on to super.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	private void updateModeInfo(){
		// Ticked maps to "1" and unticked to "0". Away mode is forced to "0" on every mode change,
		// including the fallback after a failed fetch.
		mThermostat.setProgramScheduleMode(modeCheckBox.isChecked()?PROGRAM_MODE : MANUAL_MODE);		
		mThermostat.setAwayMode("0");
	}
	
	private boolean isInProgramMode() {
		// Reads the mode that updateModeInfo has already written, so it follows the checkbox
		// rather than the thermostat's original mode.
		return mThermostat.getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE);
	}

	/**
	 * This method is called to start the AlertsActivity.
	 */
	private void showAlertsActivity() {
		// Alerts are looked up by gateway serial number, with isHistory passed as true.
		Intent intent = new Intent(this, AlertsActivity.class);
		intent.putExtra(gatewaySNo, mThermostat.getGatewaySN());
		intent.putExtra("isHistory", true);
		startActivity(intent);
	}

	/**
	 * This method is called to set Thermostat Mode information. In program
	 * mode it fetches the program info first, otherwise it calls
	 * setProgramInfo directly
	 */
	private void setThermostatModeInfo() {
		// Cleared before any request, so onKeyDown holds back until a response. Program mode
		// fetches info for the thermostat's current schedule selection; manual mode builds it
		// locally, with fixed cool 78 and heat 70 for demo users and the thermostat's own set
		// points otherwise.
		isUpdatedToserver = false ;
		if (isInProgramMode())
			getProgramInfo(mThermostat.getProgramScheduleSelection());
		else {
			ThermostatProgramInfo thermostatProgramInfo = new ThermostatProgramInfo();
			if(applicationClass.isDemoUser()) {
				thermostatProgramInfo.coolSetPoint = 78;
				thermostatProgramInfo.heatSetPoint = 70;
			}else {
				thermostatProgramInfo.coolSetPoint = mThermostat
						.getCoolSetPoint();
				thermostatProgramInfo.heatSetPoint = mThermostat
						.getHeatSetPoint();				
			}
			thermostatProgramInfo.gatewaySno = mThermostat.getGatewaySN();
			thermostatProgramInfo.fanMode = mThermostat.getFanMode();
			setProgramInfo(thermostatProgramInfo);
		}
	}

	/**
	 * This method is called to get the ProgramInfo for the given schedule
	 */
	private void getProgramInfo(String scheduleNumber) {
		// The request is built before the demo check but is sent only for real users; demo users
		// get the schedule's info from the application object and go straight to setProgramInfo.
		ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
		CynebexRequestThermostat request = new CynebexRequestThermostat();
		request.gatewaySerialNumber = gatewaySerialNumber;
		request.scheduleNumber = scheduleNumber;
		request.prefTempUnits = mThermostat.getPrefTemperatureUnits();
		request.requestType = ThermostatBuilder.WebRequestTypeThermostat.GetThermostatProgramInfo;
		request.requestDelegate = thermostatBuilder;
		if(applicationClass.isDemoUser()){
			setProgramInfo(applicationClass.getThermostatProgramInfo(scheduleNumber));
		}else{
			if (applicationClass != null) {
				applicationClass.trackEvent(
						getString(R.string.api_call_event),
						"GetThermostatProgramInfo API Request",
						"Request Time: "
								+ applicationClass.getCurrentTimeStamp());
			}
			new CynebexAsyncWebRequestTask(true, this,
					getProgramInfoWebRequestHandler, getProgressBar())
					.execute(request);
		}
	}

	/**
	 * GetThermostatProgramInfo Web Request Handler
	 */
	private Handler getProgramInfoWebRequestHandler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is cast and dereferenced without a null check, so the task is expected to
			// always deliver a result object here.
			CynebexWebResult<ThermostatProgramInfo> thermostatProgramInfoResult = (CynebexWebResult<ThermostatProgramInfo>) msg.obj;
			ThermostatProgramInfo thermostatProgramInfo = thermostatProgramInfoResult.entity ;
			// Both the successful flag and a non-null returnStatus are required. Otherwise the
			// checkbox is unchecked, the local mode follows it and back is released, as nothing
			// is sent.
			if (thermostatProgramInfoResult.successful && thermostatProgramInfo != null && thermostatProgramInfo.returnStatus != null) {
				setProgramInfo(thermostatProgramInfo);
			} else {
				if (applicationClass != null) {
					applicationClass.trackEvent(
							getString(R.string.api_call_event),
							"GetThermostatProgramInfo API Response",
							"Response Time: "
									+ applicationClass.getCurrentTimeStamp());
				}
				modeCheckBox.setChecked(false);
				updateModeInfo();
				isUpdatedToserver = true ;
				CustomToast.makeText(SettingsActivity.this, "Unable to GetProgramInfo", Toast.LENGTH_SHORT).show();

			}
		}
	};


	/**
	 * This method is called to set the program info request
	 * 
	 * @param thermostatProgramInfo
	 */
	private void setProgramInfo(ThermostatProgramInfo thermostatProgramInfo) {		
		// Zone, mode, schedule selection, units and operation mode always come from mThermostat,
		// while set points, gateway and fan come from the info passed in; fetched program info,
		// for example, keeps its own set points.
		thermostatProgramInfo.zoneNumber = mThermostat.getZoneNumber();
		thermostatProgramInfo.programScheduleMode = mThermostat.getProgramScheduleMode();
		thermostatProgramInfo.programScheduleSelection = mThermostat
				.getProgramScheduleSelection();
		
		thermostatProgramInfo.prefTempUnits = mThermostat
				.getPrefTemperatureUnits();
		thermostatProgramInfo.operationMode = mThermostat.getOperationMode();
		// Serialised before the set points are copied back, so the JSON holds exactly what the
		// info object carried; the copy then keeps mThermostat in step with what is sent.
		String data = new Gson().toJson(thermostatProgramInfo);
		mThermostat.setHeatSetPoint(thermostatProgramInfo.heatSetPoint);
		mThermostat.setCoolSetPoint(thermostatProgramInfo.coolSetPoint);
		ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
		CynebexRequestThermostat request = new CynebexRequestThermostat();
		request.requestType = ThermostatBuilder.WebRequestTypeThermostat.SetThermostatProgramInfo;
		request.requestDelegate = thermostatBuilder;
		request.data = data;
		if(applicationClass.isDemoUser()){
			try{
				// Demo users never reach the server: the edited thermostat replaces the entry at
				// position zoneNumber, the label is updated at once, and back is released.
				if(zoneNumber==0){
					updatedList.set(zoneNumber, mThermostat);
				}
				else {
					updatedList.set(zoneNumber, mThermostat);
				}
				modeLableText.setText(isInProgramMode()?R.string.settings_program_mode : R.string.settings_manual_mode);
				isUpdatedToserver = true ;
			}
			catch (ArrayIndexOutOfBoundsException ex){
				MMLogger.logError(this,"SettingsActivity","setProgramInfo",ex);
			}			
		}else{
			// A real user logs two analytics events, one for the request and one carrying the full
			// JSON payload being sent.
			if (applicationClass != null) {
				applicationClass.trackEvent(
						getString(R.string.api_call_event),
						"SetThermostatProgramInfo API Request",
						"Request Time: "
								+ applicationClass.getCurrentTimeStamp());
			}
			if (applicationClass != null) {
				applicationClass.trackEvent(
						getString(R.string.update_tstat_event_action),
						"SetThermostatProgramInfo Updating the Thermostat Data :"
								+ request.data, "Request Time: "
								+ applicationClass.getCurrentTimeStamp());
			}
			// The response comes back as msg.obj to setProgramInfoWebRequestHandler.
			new CynebexAsyncWebRequestTask(true, this,
					setProgramInfoWebRequestHandler, getProgressBar())
					.execute(request);
		}
	}


	/**
	 * Set ProgramInfo Web request handler.
	 */
	private Handler setProgramInfoWebRequestHandler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			// Logged for every response, before the result is inspected.
			if (applicationClass != null) {
				applicationClass.trackEvent(
						getString(R.string.api_call_event),
						"SetThermostatProgramInfo API Response",
						"Response Time: "
								+ applicationClass.getCurrentTimeStamp());
			}
			super.handleMessage(msg);
			CynebexWebResult<Thermostat> webresult = (CynebexWebResult<Thermostat>) msg.obj ;
			if (webresult.successful) {
				MMLogger.logInfo("iComfort", "ProgramInfo is set");
				modeLableText.setText(isInProgramMode()?R.string.settings_program_mode : R.string.settings_manual_mode);
				// On success, the server's returned zones replace updatedList, so onKeyDown
				// returns the server's view of every zone rather than the local edit; mThermostat
				// itself is not replaced.
				updatedList = webresult.entities ;
			}
			// Set whether or not the call succeeded, so back is released after a failed save too;
			// on failure, the label and updatedList stay as they were.
			isUpdatedToserver = true ;
		}
	};

	/**
	 * This method is to get the index of the zone from the List of zones
	 * 
	 * @param itemName
	 *            zone number to look for
	 * @return the found position minus one, or -1 if the zone is not found
	 */

	public int getIndex(int itemName) {
		// Scans updatedList for a thermostat whose parsed zone number equals itemName and returns
		// its position minus one. For example, with zones 0, 1 and 2 and itemName 2, the scan
		// stops at i = 2 and returns 1, while a match at position 0 returns -1, the same as no
		// match.
		int i = 0;
		int result = -1;
		while (i < updatedList.size()) {
		    // Each entry examined is assigned to mThermostat. After the call it points to the
		    // match, or to the last entry when nothing matches, and later mode changes act on it;
		    // an empty list leaves it unchanged.
		    mThermostat = updatedList.get(i);
			int zNumber = Integer.parseInt(mThermostat.getZoneNumber()
					.toString());
			if (itemName == zNumber) {
				result = i - 1;
				break;
			}
			i++;
		}
		return result;

	}
}
