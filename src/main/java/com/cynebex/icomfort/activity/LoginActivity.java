/*
 * Logs the user in, then walks a chain of background web requests for buildings, systems and
 * thermostats until it can open the right screen. Each request runs on a
 * CynebexAsyncWebRequestTask whose reply arrives on one of four Handlers, and each Handler calls
 * the method that starts the next request. A step stops the chain and opens a list screen when it
 * gets more than one item; with exactly one item it goes on to the next request, and the last step
 * opens ThermostatZonesActivity. The fields buildingId, locationZip, systemName and gatewaySNo
 * carry the chosen building and system from one callback to the next, so each step relies on the
 * earlier ones having set them. The demo link skips the login request and opens the buildings list
 * with fixed stored credentials.
 */
package com.cynebex.icomfort.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynebex.icomfort.asynctasks.CynebexAsyncWebRequestTask;
import com.cynebex.icomfort.builder.BuildingBuilder;
import com.cynebex.icomfort.builder.LoginBuilder;
import com.cynebex.icomfort.builder.SystemsBuilder;
import com.cynebex.icomfort.builder.ThermostatBuilder;
import com.cynebex.icomfort.model.Building;
import com.cynebex.icomfort.model.HvacSystem;
import com.cynebex.icomfort.model.Thermostat;
import com.cynebex.icomfort.restapi.CynebexRequestBuildings;
import com.cynebex.icomfort.restapi.CynebexRequestLogin;
import com.cynebex.icomfort.restapi.CynebexRequestSystems;
import com.cynebex.icomfort.restapi.CynebexRequestThermostat;
import com.cynebex.icomfort.restapi.CynebexUrlBuilder;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.utils.IcomfortPreferencesManager;
import com.cynebex.icomfort.utils.ThermostatLookupInfoManager;
import com.prilero.androidshared.utils.AbstractHttpHelper;
import com.prilero.androidshared.utils.MMLogger;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity implements OnClickListener {
	private EditText mUsername = null;
	private EditText mPassword = null;
	private Button mLoginButton = null;
	private Context mContext = null;
	/**
	 * Set to 0 only on the single-building path; startSystemsListActivity reads the buildings list
	 * at this index.
	 */
	private int selectedBuildingPosition;
	/**
	 * Set only when exactly one building comes back; filterSystemsByBuilding calls a method on it,
	 * so the systems request must only follow setUpList.
	 */
	private String buildingId;
	private List<Building> buildings;
	private String systemName;
	private String gatewaySNo;
	private IComfortApplication applicationClass;
	private TextView forgotPasswordText;
	private TextView interactiveDemo;
	private TextView firstAboutText;
	private TextView secondAboutText;
	/**
	 * Holds the zip of the sole building first, then the chosen system's location id, which
	 * filterSystemsByBuilding set to that same zip.
	 */
	private String locationZip;
	/**
	 * Intent extra key under which the systems list JSON is passed to SystemsListActivity.
	 */
	private final String systemsList = "systemsList";
	
	/**
	 * Created in a field initializer, so it binds to the thread that builds the activity and its
	 * replies run there; it hands the login result to loginWebRequestResponse.
	 */
	private Handler webRequestHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(applicationClass != null)
				applicationClass.trackEvent(getString(R.string.api_call_event),"Validate Login Api Response", "User Id:"+mUsername.getText()+" ; Response Time: "+applicationClass.getCurrentTimeStamp());
			// Unchecked cast: the task posting to this Handler must put a
			// CynebexWebResult<Boolean> in msg.obj.
			loginWebRequestResponse((CynebexWebResult<Boolean>) msg.obj);			
		}
	};

	private Handler webRequestBuildHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(applicationClass != null)
				applicationClass.trackEvent(getString(R.string.api_call_event),"Get Buildings Api Response","Response Time: "+applicationClass.getCurrentTimeStamp());
			super.handleMessage(msg);
			// The buildings reply decides whether the chain goes on to systems or stops at the
			// buildings list.
			setUpList((CynebexWebResult<Building>) msg.obj);
		}
	};

	private Handler systemsWebRequestHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(applicationClass != null)
				applicationClass.trackEvent(getString(R.string.api_call_event),"Get Systems Api Response","Response Time: "+applicationClass.getCurrentTimeStamp());
			// The systems reply decides between the systems list screen and a thermostat request.
			decideSystemsScreen((CynebexWebResult<HvacSystem>) msg.obj);
		}
	};
	
	/**
	 * Unlike the other Handlers, this one records no analytics event for its response.
	 */
	private Handler zonesWebRequestHandlerThermostat = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
					decideZonesScreen((CynebexWebResult<Thermostat>) msg.obj);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER) ;
		setContentView(R.layout.login);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must follow setContentView, because it looks up a view from the inflated layout.
		setLinearLayoutHeight();
		// Later analytics calls mostly test this for null, but loginWebRequestResponse uses it
		// directly.
		applicationClass = (IComfortApplication) getApplication();
		mContext = this;
		initUI();
		// Must follow initUI, which assigns the four text views this fills.
		setWebSiteLinkText();
	}

	private void setWebSiteLinkText() {
		// Html.fromHtml turns the markup in these string resources into styled text; taps on these
		// views are handled by onClick, which opens a URL.
		firstAboutText.setText(Html.fromHtml(getString(R.string.about_firsttext)));
		secondAboutText.setText(Html.fromHtml(getString(R.string.about_secondtext)));
		forgotPasswordText.setText(Html.fromHtml(getString(R.string.forgot_link)));
		interactiveDemo.setText(Html.fromHtml(getString(R.string.launch_demo_link)));
	}
	private void setLinearLayoutHeight() {
		LinearLayout imageLayout = (LinearLayout) findViewById(R.id.login_image_linearlayout);
		// Gives the top image area one third of the screen height, for example 640 pixels on a
		// 1920-pixel-high display.
		int height = (getWindowManager().getDefaultDisplay().getHeight()/3);
		ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
		params.height = height;
		imageLayout.setLayoutParams(params); 
	}

	private void initUI() {
		setTitleBarText(getString(R.string.log_in_txt));
		initialiseTitleProgressBar();
		mUsername = (EditText) findViewById(R.id.username_txt);
		mPassword = (EditText) findViewById(R.id.password_txt);
		mLoginButton = (Button) findViewById(R.id.login_btn);
		// mContext is this activity, so the cast holds and all five views share one onClick.
		mLoginButton.setOnClickListener((OnClickListener) mContext);
		firstAboutText = (TextView) findViewById(R.id.abouttext1);
		secondAboutText = (TextView) findViewById(R.id.abouttext2);
		forgotPasswordText = (TextView) findViewById(R.id.Forgot_text);
		interactiveDemo = (TextView) findViewById(R.id.LaunchDemo_text);
		firstAboutText.setOnClickListener(this);
		secondAboutText.setOnClickListener(this);
		forgotPasswordText.setOnClickListener(this);
		interactiveDemo.setOnClickListener(this);
	}

	/**
	 * Saves the trimmed credentials to preferences and then runs checkForDemoUser. After that, it
	 * copies the stored values back into AbstractHttpHelper's static fields, so the HTTP helper
	 * uses whatever preferences hold at that point. The login request itself is built from the
	 * text fields.
	 */
	private void validateUser() {
		try {
			IcomfortPreferencesManager.storeUsername(mContext, mUsername.getText().toString().trim());
			IcomfortPreferencesManager.storePassword(mContext, mPassword.getText().toString().trim());
			checkForDemoUser();
			AbstractHttpHelper.adminUsername = IcomfortPreferencesManager.getUsername(mContext);
			AbstractHttpHelper.adminPassword = IcomfortPreferencesManager.getpassword(mContext);
			CynebexRequestLogin request = new CynebexRequestLogin();
			request.username = mUsername.getText().toString().trim();
			request.password = mPassword.getText().toString().trim();
			request.requestType = LoginBuilder.WebRequestTypeLogin.Login;
			request.requestDelegate = new LoginBuilder();
			if(applicationClass != null)
				applicationClass.trackEvent(getString(R.string.api_call_event),"Validate Login Api Request","User Id:"+mUsername.getText()+" ; Request Time: "+applicationClass.getCurrentTimeStamp());
			// The reply is posted to webRequestHandler, which passes it on to
			// loginWebRequestResponse.
			new CynebexAsyncWebRequestTask(true, mContext,webRequestHandler, getProgressBar(), true).execute(request);
		} catch (Exception e) {
		     // A failure here is only logged and the user sees no message.
		     MMLogger.logError(this, "iComfort", "Exception occured in validateUser", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

	/**
	 * Success needs both a true entity and a msg_code of SUCCESS in any letter case. Only then
	 * does the chain go on to getBuildings.
	 */
	private void loginWebRequestResponse(CynebexWebResult<Boolean> webResult) {		
		String success = "SUCCESS";     
		String userNotFound="USER_NOT_FOUND";
		if ((webResult.entity) && webResult.msg_code.equalsIgnoreCase(success)) {
			MMLogger.logInfo("iComfort", webResult.msg_code);
			IcomfortPreferencesManager.setStayUserLoggedIn(mContext,true);
			applicationClass.trackEvent(getString(R.string.login_event),"Is Valid User","User Id:"+mUsername.getText()+" Login Successful");
			IcomfortPreferencesManager.storeUsername(mContext, mUsername.getText().toString().trim());
			getBuildings();

		}else if((webResult.entity)&& webResult.msg_code.equalsIgnoreCase(userNotFound)){
			applicationClass.trackEvent(getString(R.string.login_event),"Is Valid User","User Id:"+mUsername.getText()+ " User Not Found");
			showToast("Issue Logging In",webResult.msg_desc);
		}
		else {
			applicationClass.trackEvent(getString(R.string.login_event),"Is Valid User"," User Id:"+mUsername.getText()+" Login UnSuccessful");
			showToast("Issue Logging In",webResult.msg_desc);
		}
	}

	@Override
	public void onClick(View v) {
		// Compares view identity against the views kept by initUI to find which one was tapped.
		if (v == mLoginButton) {
			try {
				if (isAllFieldsValid()) {
					validateUser();
				} else {
					// Shown when isAllFieldsValid finds an empty field after trimming, so no
					// request is sent.
					showToast(getText(R.string.login_failed).toString(), getText(
							R.string.fill_user_name).toString());
				}

			} catch (Exception e) {				
				MMLogger.logError(this,
						LoginActivity.this.getClass().getName(),
						"Exception occured in onClick ", e);
			}
		}
		else if((v == firstAboutText) || (v == secondAboutText)){
			// Opens the web URL from resources in whatever app handles ACTION_VIEW for it.
			Intent showWebPage = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(getString(R.string.web_url)));
			startActivity(showWebPage);
		}
		else if(v == forgotPasswordText){
			
			// The forgot-password URL comes from CynebexUrlBuilder, not from resources.
			Intent showWebPage = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(CynebexUrlBuilder.getForgotLink()));
			startActivity(showWebPage);
		}else if(v == interactiveDemo){

			// The demo path stores fixed credentials, keeps the user logged in and opens the
			// buildings list with no login request. This activity is not finished, so Back returns
			// to it.
			IcomfortPreferencesManager.storeUsername(mContext,"demo");
			IcomfortPreferencesManager.storePassword(mContext,"demo123");
			IcomfortPreferencesManager.setStayUserLoggedIn(mContext,true);
			startBuildingsActivity();
		}
	}

	/**
	 * A username of only spaces trims to length 0 and makes this false, even if a password is
	 * typed.
	 */
	private boolean isAllFieldsValid() {
		boolean result = true;
		if (mUsername.getText().toString().trim().length() == 0
				|| mPassword.getText().toString().trim().length() == 0) {
			result = false;
		}
		return result;
	}
	private void startBuildingsActivity() {
		Intent sysIntent = new Intent(mContext, BuildingsListActivity.class);
		startActivity(sysIntent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Otherwise defer to system default behavior.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Only logs the Back key; the event still goes to the default handling below.
			MMLogger.logInfo("Back Pressed", "Back");
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getBuildings(){
		// If the inherited getUserName is blank, no request is sent and the chain ends with no
		// message.
		if(getUserName().trim().length()>0){
			CynebexRequestBuildings request = new CynebexRequestBuildings();
			Log.e("############################","#######################################["+getUserName()+"]");
			request.username = getUserName();
			request.requestType = BuildingBuilder.WebRequestTypeBuilding.GetBuildings;
			request.requestDelegate = new BuildingBuilder();
			if(applicationClass != null)
				applicationClass.trackEvent(getString(R.string.api_call_event),"Get Buildings Api Request","Request Time: "+applicationClass.getCurrentTimeStamp());
			// Unlike the login task, this one is built with four arguments; its reply goes to
			// webRequestBuildHandler.
			new CynebexAsyncWebRequestTask(true, this,webRequestBuildHandler, getProgressBar()).execute(request);
		}
	}
	private void setUpList(CynebexWebResult<Building> webresult) {
		// A reply with null entities does nothing and leaves the user on this screen.
		buildings = webresult.entities;
		if(buildings!= null){
			// The test amounts to size == 1. Zero buildings or several (say 3) both go to the else
			// branch and open the buildings list.
			if(buildings.size()>0 && buildings.size()==1){
				selectedBuildingPosition = 0;
				buildingId = buildings.get(0).buildingID;
				locationZip=buildings.get(0).zip;
				getSystems();
			}
			else{
				startActivity(new Intent(this, BuildingsListActivity.class));
				// Finishing removes the login screen, so Back from the buildings list does not
				// return here.
				finish();
			}
		}
	}

	private void getSystems(){
		// Asks for all of the user's systems; they are narrowed to the chosen building on the
		// client by filterSystemsByBuilding.
		CynebexRequestSystems request = new CynebexRequestSystems();
		request.username = getUserName();
		request.requestType = SystemsBuilder.WebRequestTypeSystems.GetSystems;
		request.requestDelegate = new SystemsBuilder();
		if(applicationClass != null)
			applicationClass.trackEvent(getString(R.string.api_call_event),"Get Systems Api Request","Request Time: "+applicationClass.getCurrentTimeStamp());
		new CynebexAsyncWebRequestTask(true, this,systemsWebRequestHandler, getProgressBar()).execute(request);
	}
	
	protected void decideSystemsScreen(CynebexWebResult<HvacSystem> webresult) {
		List<HvacSystem> hvacSystems = new ArrayList<HvacSystem>();
		if (webresult != null) {
				// Filtering also writes the building zip into each kept system through
				// setLocationID.
				hvacSystems = filterSystemsByBuilding(webresult,hvacSystems);
			if (hvacSystems == null || hvacSystems.isEmpty()) {
				if(applicationClass != null)
					applicationClass.trackEvent(getString(R.string.system_count), "No System Found", getResources().getString(R.string.no_systems_associated));
				showToast(getResources().getString(R.string.system_not_found), getResources().getString(R.string.no_systems_associated));
			} else {
				// With two systems in the building, the list screen opens; with one, the chain
				// requests that system's thermostats.
				if (doesMultipleSystemsExist(hvacSystems)) {
					
					if(applicationClass != null)
						applicationClass.trackEvent(getString(R.string.system_count),"Multiple System","Multiple system so starting System list activity");
					if(applicationClass != null)
						applicationClass.trackEvent(getString(R.string.navigation_event_action),"Starting SystemsListActivity","Multiple system so starting System list activity");
					startSystemsListActivity(hvacSystems);
				} else {
					systemName = hvacSystems.get(0).systemName;
					gatewaySNo = hvacSystems.get(0).gatewaySno;
					// This is the zip that filterSystemsByBuilding set, so locationZip keeps the
					// building's value.
					locationZip = hvacSystems.get(0).getLocationID();
					// Stores lookup info for this gateway before its thermostats are requested.
					ThermostatLookupInfoManager.getInstance().storeThermostatLookupInfo(this, gatewaySNo);
					if(applicationClass != null)
						applicationClass.trackEvent(getString(R.string.system_count),"One System","GateWay No"+gatewaySNo+" "+"System Name"+systemName);
					// The gateway serial number picks which thermostats the next request returns.
					getZones(gatewaySNo);

				}
			}
		}
	}

	private boolean doesMultipleSystemsExist(List<HvacSystem> hvacSystems) {
		return hvacSystems.size() > 1;
	}

	// Keeps only the systems of the selected building and tags them with its zip; a reply without
	// a list keeps none
	private List<HvacSystem> filterSystemsByBuilding(CynebexWebResult<HvacSystem> webresult, List<HvacSystem> hvacSystems){
		// Returns the list passed in unchanged, which is empty, so decideSystemsScreen shows the
		// no-systems toast.
		if (webresult.entities == null) return hvacSystems;
		for(HvacSystem system : webresult.entities){
			// A system whose buildingID is null never matches, since equalsIgnoreCase returns
			// false for a null argument.
			if(buildingId.equalsIgnoreCase(system.buildingID)) {
				system.setLocationID(locationZip);
				hvacSystems.add(system);
			}
		}
		return hvacSystems;
	}

	private void getZones(String gatewaySerialNumber){
		CynebexRequestThermostat request = new CynebexRequestThermostat();
		request.gatewaySerialNumber = gatewaySerialNumber;
		request.requestType = ThermostatBuilder.WebRequestTypeThermostat.GetThermostat;
		request.requestDelegate = new ThermostatBuilder();		
		new CynebexAsyncWebRequestTask(true, this,zonesWebRequestHandlerThermostat, getProgressBar()).execute(request);
	}
	private void startSystemsListActivity(List<HvacSystem> hvacSystems) {
		Intent intent = new Intent(this, SystemsListActivity.class);
		if (hvacSystems != null) {
			SystemsBuilder sBuilder = new SystemsBuilder();
			// If serialization yields null, no activity starts and the login screen stays.
			String json = sBuilder.getJSONFromSystemsList(hvacSystems);
			if (json != null) {
				intent.putExtra(systemsList, json);
				// selectedBuildingPosition is always 0 here, because this path is only reached
				// after setUpList found exactly one building.
				intent.putExtra("buildingId", buildings.get(selectedBuildingPosition).buildingID);
				intent.putExtra("buildingName", buildings.get(selectedBuildingPosition).buildingName);
				intent.putExtra("WEATHER_ZIP", buildings.get(selectedBuildingPosition).zip);

				startActivity(intent);
				finish();
			}
		}
	}
	protected void decideZonesScreen(CynebexWebResult<Thermostat> webresult) {
		
		// A null reply is ignored; a null or empty thermostat list shows a toast instead of
		// opening a screen.
		if (webresult != null) {
			List<Thermostat> thermostats = webresult.entities;
			if (thermostats == null || thermostats.isEmpty())
				showToast(getString(R.string.system_not_found), getString(R.string.no_thermostats_associated));
			else {
				// One thermostat opens its zone screen directly, and more than one opens the zones
				// list; both use ThermostatZonesActivity.
				if(doesMultipleZonesExist(thermostats)){
					startZonesListActivity(thermostats);
				} else{
					startThermostatZoneActivity(thermostats.get(0));
				}
			}
		}
	}
	
	private boolean doesMultipleZonesExist(List<Thermostat> thermostats) {
		return thermostats.size() > 1;
	}
	private void startZonesListActivity(List<Thermostat> thermostats) {

		// Uses the same extra keys as startThermostatZoneActivity; only the JSON differs, built
		// from the whole list here.
		Intent intent = new Intent(this, ThermostatZonesActivity.class);
		ThermostatBuilder tBuilder = new ThermostatBuilder();
		if (thermostats != null) {
			String thermostatsJSON = tBuilder.getJSONFromThermostatList(thermostats);
			if (thermostatsJSON != null) {
				intent.putExtra("thermostatJSON", thermostatsJSON);
				intent.putExtra("systemName", systemName);
				intent.putExtra("gatewaySN", gatewaySNo);
				// The preferred temperature units come from the first thermostat and stand for the
				// whole list.
				intent.putExtra("prefTemp", thermostats.get(0).getPrefTemperatureUnits());
				intent.putExtra("WEATHER_ZIP", locationZip);
				startActivity(intent);
				finish();
			}
		}
	}
	private void startThermostatZoneActivity(Thermostat thermostat) {
		// Serializes the single thermostat; systemName and gatewaySNo come from
		// decideSystemsScreen's single-system branch.
		Intent intent = new Intent(this, ThermostatZonesActivity.class);
		ThermostatBuilder tBuilder = new ThermostatBuilder();
		if (thermostat != null) {
			String thermostatsJSON = tBuilder.getJSONFromThermostat(thermostat);
			if (thermostatsJSON != null) {
				intent.putExtra("thermostatJSON", thermostatsJSON);
				intent.putExtra("gatewaySN", gatewaySNo);
				intent.putExtra("systemName", systemName);
				intent.putExtra("prefTemp", thermostat.getPrefTemperatureUnits());
				intent.putExtra("WEATHER_ZIP", locationZip);
				// Started with finish, like the other hand-offs, so Back does not come back to the
				// login screen.
				startActivity(intent);
				finish();
			}
		}
	}
}
