/*
 * Shows the HVAC systems of one building, decoded from a JSON intent extra, and on a tap fetches
 * that system's thermostats and opens the thermostat screen. A tap stores the chosen system's
 * gateway serial, name and building ID in fields, then starts an async GetThermostat request. When
 * the response arrives, webRequestHandlerThermostat reads those fields to build the next intent.
 * The result takes one of three paths: several thermostats, exactly one, or none, which shows an
 * alert leading back to the buildings list. Back always returns to the buildings list instead of
 * the previous screen.
 */
package com.cynebex.icomfort.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.icomfort.adapter.SystemsAdapter;
import com.cynebex.icomfort.asynctasks.CynebexAsyncWebRequestTask;
import com.cynebex.icomfort.builder.SystemsBuilder;
import com.cynebex.icomfort.builder.ThermostatBuilder;
import com.cynebex.icomfort.model.HvacSystem;
import com.cynebex.icomfort.model.Thermostat;
import com.cynebex.icomfort.restapi.CynebexRequestThermostat;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.utils.IcomfortPreferencesManager;
import com.cynebex.icomfort.utils.ThermostatLookupInfoManager;
import com.prilero.androidshared.utils.MMLogger;

import java.util.ArrayList;
import java.util.List;

public class SystemsListActivity extends BaseActivity{

	private ListView list = null;
	/**
	 * Starts empty, so when the "systemsList" extra is absent sysSize is 0 and the adapter gets an
	 * empty list instead of null.
	 */
	private List<HvacSystem> hvacSystems = new ArrayList<HvacSystem>();
	/**
	 * These hold intent extra keys, not values, and are read in getIntentValues.
	 */
	private String systemsList="systemsList";
	private String buildingId="buildingId";
	private String intentBuildingId;
	private String buildingName;
	/**
	 * Null until the first GetThermostat response fills it; the start methods read it afterwards.
	 */
	private List<Thermostat> thermostats;
	/**
	 * Assigned only when a system is tapped, so the analytics calls in getZones and the response
	 * handler run only after a tap.
	 */
	IComfortApplication applicationClass;
	private String gatewaySN;
	private String systemName;
	
	/**
	 * Forwarded unchanged as the "sysSize" extra by both start methods.
	 */
	public int sysSize;
	private String buildingIDS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);  
		
		setContentView(R.layout.list);
		
		
        Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.title_bar);
        BitmapDrawable bDrawable = new BitmapDrawable(getResources(),bMap);
        getSupportActionBar().setBackgroundDrawable(bDrawable);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_title);
        
		 // Order matters: hvacSystems must be decoded before setUpList builds the adapter, and
		 // initUI must assign list before setUpList uses it.
		 getIntentValues();
		initUI();
		setUpList();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		
	}
	
	private void getIntentValues() {
		String systems = getIntent().getStringExtra(systemsList);
		intentBuildingId = getIntent().getStringExtra(buildingId);
		buildingName = getIntent().getStringExtra("buildingName");
		if (systems != null) {
			hvacSystems = new SystemsBuilder().getSystemListFromJson(systems);
		}
		// Counts every system in the building, e.g. a JSON array holding three systems gives 3.
		sysSize = hvacSystems.size();		
		System.out.println("sysSize"+String.valueOf(sysSize));

	}

	private void initUI() {
		try{
		setTitleBarText(getIntent().getStringExtra("buildingName"));
		((TextView) getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar)).setText(getIntent().getStringExtra("buildingName"));
		initialiseTitleProgressBar();
		list = (ListView) findViewById(R.id.list);			
		}catch(Exception e){
			MMLogger.logError(this, getClass().getName(),"Exception occured in initUI ",e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only resets the flag; the system list is not reloaded here.
		if(IcomfortPreferencesManager.isThermostatUpdatedInSettings(this)) {
			IcomfortPreferencesManager.setThermostatUpdatedInSettings(this, false);
		}
	}

	private void setUpList() {
		if (hvacSystems != null) {
			list.setAdapter(new SystemsAdapter(this, hvacSystems));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					
					applicationClass = (IComfortApplication)getApplication();
					 // position indexes hvacSystems directly because the adapter was built over
					 // this same list.
					 HvacSystem system = hvacSystems.get(position);
					 gatewaySN = system.gatewaySno;
					systemName = system.systemName;
					buildingIDS = system.buildingID;
					
					if(applicationClass != null){
						applicationClass.trackEvent(getString(R.string.click_event_action),"System Clicked in System list activity", "GWS:"+gatewaySN+"; SystemName:"+systemName+"; Time:"+applicationClass.getCurrentTimeStamp());
					}
					
				System.out.println("system.buildingID"+system.buildingID+"BbuildingIDS"+intentBuildingId);
				// Records lookup info for the tapped gateway before the thermostat request starts.
				ThermostatLookupInfoManager.getInstance().storeThermostatLookupInfo(SystemsListActivity.this,gatewaySN);
				getZones(gatewaySN);
				
				}
			});
		}

	}
	
	private void getZones(String gatewaySerialNumber) {
		CynebexRequestThermostat request = new CynebexRequestThermostat();
		request.gatewaySerialNumber = gatewaySerialNumber;		
		request.requestType = ThermostatBuilder.WebRequestTypeThermostat.GetThermostat;
		request.requestDelegate = new ThermostatBuilder();
		if (applicationClass != null) {
			applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostat Api Request", "Request Time: "
					+ applicationClass.getCurrentTimeStamp());
		}
		// Runs asynchronously with getProgressBar() passed in; the result comes back as a Message
		// to webRequestHandlerThermostat.
		new CynebexAsyncWebRequestTask(true,this, webRequestHandlerThermostat, getProgressBar()).execute(request);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, so
	 * responses are handled on that thread.
	 */
	private Handler webRequestHandlerThermostat = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (applicationClass != null) {
				applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostat Api Response",
						"Response Time: " + applicationClass.getCurrentTimeStamp());
			}
			// msg.obj is expected to hold a CynebexWebResult of thermostats; any other type fails
			// this cast.
			CynebexWebResult<Thermostat> webresult = (CynebexWebResult<Thermostat>) msg.obj;
			thermostats = webresult.entities;
			// Null or empty entities go to the alert, e.g. a response with zero thermostats shows
			// the no-thermostats dialog.
			if ((thermostats != null) && (!thermostats.isEmpty())) {
				if (doesMultipleZonesExist()) {
					if (applicationClass != null) {
						applicationClass.trackEvent(getString(R.string.navigation_event_action),
								"Start Thermostat Activity: Multiple Zones",
								"Time: " + applicationClass.getCurrentTimeStamp());
					}
					startZonesListActivity();
				} else {
					if (applicationClass != null) {
						applicationClass.trackEvent(getString(R.string.navigation_event_action),
								"Start Thermostat Activity: Single Zone", "Time: " + applicationClass.getCurrentTimeStamp());
					}
					startThermostatActivity();
				}
			} else {
				noSystemAlert(getString(R.string.system_not_found), getString(R.string.no_thermostats_associated));
			}
		}
	};
	
	/**
	 * OK opens BuildingsListActivity and finishes this screen; setCanceledOnTouchOutside(false)
	 * keeps a tap outside the dialog from dismissing it.
	 */
	private void noSystemAlert(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(SystemsListActivity.this, BuildingsListActivity.class));
						finish();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show()
				.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Passes the whole thermostat list as JSON, with the preferred temperature unit taken from the
	 * first thermostat only. If serialization returns null, no activity starts and the tap has no
	 * visible result.
	 */
	private void startZonesListActivity() {
		Intent intent = new Intent(this, ThermostatZonesActivity.class);
		ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
		String thermostatsJSON = thermostatBuilder.getJSONFromThermostatList(thermostats);
		if (thermostatsJSON != null) {
			intent.putExtra("thermostatJSON", thermostatsJSON);
			intent.putExtra("gatewaySN", gatewaySN);
			intent.putExtra("buildingIDS", buildingIDS);
			intent.putExtra("buildingName", buildingName);
			intent.putExtra("systemName", systemName);
			intent.putExtra("prefTemp", thermostats.get(0).getPrefTemperatureUnits()); 
			intent.putExtra("sysSize", sysSize);
			
			startActivity(intent);
		}
	}
	
	/**
	 * Serializes only the first thermostat and opens the same ThermostatZonesActivity that the
	 * multi-zone path uses.
	 */
	private void startThermostatActivity() {
		Intent intent = new Intent(this, ThermostatZonesActivity.class);
		ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
		String thermostatsJSON = thermostatBuilder.getJSONFromThermostat(thermostats.get(0));
		if (thermostatsJSON != null) {
			intent.putExtra("thermostatJSON", thermostatsJSON);
			intent.putExtra("gatewaySN", gatewaySN);
			intent.putExtra("buildingIDS", buildingIDS);
			intent.putExtra("buildingName", buildingName);
			intent.putExtra("systemName", systemName);
			intent.putExtra("prefTemp", thermostats.get(0).getPrefTemperatureUnits()); 
			intent.putExtra("sysSize", sysSize);
			
			startActivity(intent);
		}
	}
	
	/**
	 * True only when more than one thermostat came back: two gives the zones-list path, one gives
	 * the single-thermostat path.
	 */
	private boolean doesMultipleZonesExist() {
		boolean multiZones = false;
		if(thermostats.size() > 1) {
			multiZones = true;
		}
		return multiZones; 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to the buildings list rather than the previous entry on the back stack. The
		// key is consumed here, so the framework's key-up does not press back a second time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			MMLogger.logInfo("Back Pressed","Back");
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour entirely, so this screen is never simply popped.
		startBuildingsActivity();
		
		
	}

	private void startBuildingsActivity() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),BuildingsListActivity.class);
		// CLEAR_TOP removes activities above an existing BuildingsListActivity in the task, and
		// finish then removes this screen as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
