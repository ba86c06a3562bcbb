/*
 * Lists the user's buildings and walks from the chosen building to its thermostat screen through
 * three chained web requests. getBuildings fills the list. A tap stores the building's id and zip
 * and requests all of the user's systems, which are then filtered to that building. A single
 * system triggers a thermostat request for its gateway; several open SystemsListActivity. The
 * thermostat reply opens ThermostatZonesActivity with either the whole list or one thermostat as
 * JSON. Each reply arrives through its own Handler, so fields set by one step (buildingId,
 * locationZip, systemName, gatewaySNo, buildingIDS) are state that later steps read.
 */
package com.cynebex.icomfort.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.icomfort.adapter.BuildingsAdapter;
import com.cynebex.icomfort.asynctasks.CynebexAsyncWebRequestTask;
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
import com.prilero.androidshared.utils.AbstractHttpHelper;
import com.prilero.androidshared.utils.MMLogger;

import java.util.ArrayList;
import java.util.List;

public class BuildingsListActivity extends BaseActivity  {

	private ListView list  = null;	
	private List<Building> buildings;
	private String systemName;
	private String gatewaySNo;
	private String buildingId;
	private int selectedBuildingPosition;
	private String locationZip;
	private String buildingIDS;
	private final String systemsList = "systemsList";
	/**
	 * Created with no Looper, so it binds to the thread that builds the activity, the main thread.
	 * msg.obj is cast unchecked and must be a CynebexWebResult of buildings.
	 */
	private Handler webRequestHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setUpList((CynebexWebResult<Building>) msg.obj);
		}

	};

	private Handler systemsWebRequestHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			decideSystemsScreen((CynebexWebResult<HvacSystem>) msg.obj);
		}

	};

	private Handler zonesWebRequestHandlerThermostat = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			decideZonesScreen((CynebexWebResult<Thermostat>) msg.obj);
		}

	};

	@Override
	public void onStart() {
		super.onStart();  // Always call the superclass method first


	}

	@Override
	protected void onResume() {
		super.onResume();  // Always call the superclass method first

		// An empty trimmed username, such as after logoutSession, sends the user to login and
		// closes this screen before anything else runs.
		if(getUserName().trim().length()==0)
		{
			Intent i = new Intent(this,LoginActivity.class);		
			startActivity(i);
			finish();
			return;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		setContentView(R.layout.list);

		Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.title_bar);     
		BitmapDrawable actionBarBackground = new BitmapDrawable(getResources(), bMap );
		getSupportActionBar().setBackgroundDrawable(actionBarBackground);

		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);

		// The static HTTP credentials are loaded from preferences before initUI issues the first
		// request.
		AbstractHttpHelper.adminUsername = IcomfortPreferencesManager.getUsername(this);
		AbstractHttpHelper.adminPassword = IcomfortPreferencesManager.getpassword(this);	
		initUI();
	}

	private void initUI() {

		try {    		
			setTitleBarText(getString(R.string.myhomes_title));

			// The action bar's custom view has its own title view, separate from R.id.title_txt,
			// which setTitleBarText fills.
			TextView titleView = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar);		
			titleView.setText(getString(R.string.myhomes_title));  

			// Must run before getBuildings, because getProgressBar returns this field and would
			// otherwise hand the task null.
			initialiseTitleProgressBar();
			getBuildings();
		} 
		catch (Exception ex) {
			// Any failure during setup is only logged, and the screen stays without a list.
			MMLogger.logError(this, getClass().getName(),  "Exception occured in initUI ", ex);
		}       

	}

	private void getBuildings() {   
		// With no username no request is sent; onResume handles the redirect.
		if (getUserName().trim().length() > 0) {
			CynebexRequestBuildings request = new CynebexRequestBuildings();
			request.username = getUserName();
			request.requestType = BuildingBuilder.WebRequestTypeBuilding.GetBuildings;
			request.requestDelegate = new BuildingBuilder();
			new CynebexAsyncWebRequestTask(true, this,
					webRequestHandler, getProgressBar()).execute(request);		
		}
	}

	private void setUpList(CynebexWebResult<Building> webresult) {

		list  = (ListView)findViewById(R.id.list);
		// webresult itself is dereferenced. A null entity list leaves the ListView without an
		// adapter.
		buildings = webresult.entities;

		if (buildings != null) {

			list.setAdapter(new BuildingsAdapter(this, buildings));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position,
						long arg3) {
					// The position indexes buildings directly, in the same order the adapter shows
					// them.
					selectedBuildingPosition = position;
					buildingId = buildings.get(position).buildingID;
					locationZip = buildings.get(position).zip;
					getSystems();	
				} 

			});    			    			
		} 		   
	}

	/**
	 * The request names only the user, so all systems come back and the per-building filtering
	 * happens on the device.
	 */
	private void getSystems() {    	
		CynebexRequestSystems request = new CynebexRequestSystems();
		request.username = getUserName();
		request.requestType = SystemsBuilder.WebRequestTypeSystems.GetSystems;
		request.requestDelegate = new SystemsBuilder();


		new CynebexAsyncWebRequestTask(true, this, systemsWebRequestHandler, getProgressBar()).execute(request);

	}

	protected void decideSystemsScreen(CynebexWebResult<HvacSystem> webresult) {

		List<HvacSystem> hvacSystems = new ArrayList<HvacSystem>();
		if (webresult != null) {

			// The empty list is filled in place and returned.
			hvacSystems = filterSystemsByBuilding(webresult, hvacSystems);

			if (hvacSystems == null || hvacSystems.isEmpty()) {
				showToast(getResources().getString(R.string.system_not_found),getResources().getString(R.string.no_systems_associated));  
			} else {
				if (doesMultipleSystemsExist(hvacSystems)) {
					startSystemsListActivity(hvacSystems);
				} else {
					// Exactly one system: its details are kept for the thermostat extras. Its
					// location id is the building zip that filterSystemsByBuilding stored.
					systemName  = hvacSystems.get(0).systemName;
					gatewaySNo = hvacSystems.get(0).gatewaySno;
					locationZip = hvacSystems.get(0).getLocationID();
					buildingIDS = hvacSystems.get(0).buildingID;
					System.out.println("buildingID &&&&&&&&&&&&&&&"+buildingIDS);
					// The gateway's lookup info is stored before its thermostats are requested.
					ThermostatLookupInfoManager.getInstance().storeThermostatLookupInfo(this,gatewaySNo);
					getZones(gatewaySNo);
				}
			}  
		}
	}

	private boolean doesMultipleSystemsExist(List<HvacSystem> hvacSystems) {
		return (hvacSystems.size() > 1);
	}

	private List<HvacSystem> filterSystemsByBuilding(CynebexWebResult<HvacSystem> webresult, List<HvacSystem> hvacSystems) {
		// A reply without a list keeps none.
		if (webresult.entities == null) return hvacSystems;
		for (HvacSystem system: webresult.entities) {
			// buildingId comes from the tapped row and the match ignores case, so "b12" matches
			// "B12". Each matching system gets the building's zip as its location id.
			if (buildingId.equalsIgnoreCase(system.buildingID)) {
				system.setLocationID(locationZip);
				hvacSystems.add(system);
			}
		}
		return hvacSystems;
	}

	private void getZones(String gatewaySerialNumber) {
		CynebexRequestThermostat request = new CynebexRequestThermostat();
		request.gatewaySerialNumber = gatewaySerialNumber;
		request.requestType = ThermostatBuilder.WebRequestTypeThermostat.GetThermostat;
		request.requestDelegate = new ThermostatBuilder();

		new CynebexAsyncWebRequestTask(true, this, zonesWebRequestHandlerThermostat, getProgressBar()).execute(request);
	}

	private void startSystemsListActivity(List <HvacSystem> hvacSystems) {
		Intent intent = new Intent(this, SystemsListActivity.class);
		if (hvacSystems != null) {

			SystemsBuilder builder = new SystemsBuilder();

			String json = builder.getJSONFromSystemsList(hvacSystems);
			if (json != null) {
				intent.putExtra(systemsList, json);
				// The building extras come from selectedBuildingPosition, set by the same tap that
				// started the systems request.
				intent.putExtra("buildingId", buildings.get(selectedBuildingPosition).buildingID);
				intent.putExtra("buildingName", buildings.get(selectedBuildingPosition).buildingName);
				intent.putExtra("WEATHER_ZIP", buildings.get(selectedBuildingPosition).zip);
				startActivity(intent);
			}
		}
	}

	protected void decideZonesScreen(CynebexWebResult<Thermostat> webresult) {
		if (webresult != null) {
			List<Thermostat> thermostats = webresult.entities;
			if (thermostats == null || thermostats.isEmpty()) {

				showToast(getString(R.string.system_not_found),getString(R.string.no_thermostats_associated));			
			} else {

				// Several thermostats are sent as a JSON list, one as a single JSON object. Both
				// go to ThermostatZonesActivity with the same extra keys.
				if (doesMultipleZonesExist(thermostats)) {
					startZonesListActivity(thermostats);
				} else {
					startThermostatZoneActivity(thermostats.get(0));
				}
			}

		}
	}

	private boolean doesMultipleZonesExist(List<Thermostat> thermostats) {
		return (thermostats.size() > 1);
	}

	private void startZonesListActivity(List <Thermostat> thermostats) {
		Intent intent = new Intent(this, ThermostatZonesActivity.class);

		ThermostatBuilder builder = new ThermostatBuilder();
		if (thermostats != null) {
			String thermostatsJSON = builder.getJSONFromThermostatList(thermostats);
			if (thermostatsJSON != null) {
				intent.putExtra("thermostatJSON", thermostatsJSON);
				intent.putExtra("systemName", systemName);
				intent.putExtra("gatewaySN", gatewaySNo);
				intent.putExtra("buildingIDS", buildingIDS);
				// The preferred temperature unit is taken from the first thermostat only.
				intent.putExtra("prefTemp", thermostats.get(0).getPrefTemperatureUnits());

				intent.putExtra("WEATHER_ZIP", locationZip);
				startActivity(intent);
			}
		}
	}
	private void startThermostatZoneActivity(Thermostat thermostat) {
		Intent intent = new Intent(this, ThermostatZonesActivity.class);
		ThermostatBuilder builder = new ThermostatBuilder();
		if (thermostat != null) {
			String thermostatsJSON = builder.getJSONFromThermostat(thermostat);
			if (thermostatsJSON != null) {

				intent.putExtra("thermostatJSON", thermostatsJSON);
				intent.putExtra("gatewaySN", gatewaySNo);
				intent.putExtra("systemName", systemName);
				intent.putExtra("buildingIDS", buildingIDS);

				intent.putExtra("prefTemp", thermostat.getPrefTemperatureUnits());
				intent.putExtra("WEATHER_ZIP", locationZip);
				startActivity(intent);
			}
		}
	}

	/**
	 * This method is called when a user hits the hardware back button on the device.
	 * The activity finishes and quits the application.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.exit(0);
			MMLogger.logInfo("Back Pressed", "Back");
		}
		return super.onKeyDown(keyCode, event);
	}



}
