/*
 * Decodes the thermostat list from the intent in onCreate, shows it through ZonesAdapter, and
 * turns a tapped row into an intent carrying only that thermostat as JSON. The row position
 * indexes the same list that the adapter was built from.
 */
package com.cynebex.icomfort.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.icomfort.adapter.ZonesAdapter;
import com.cynebex.icomfort.builder.ThermostatBuilder;
import com.cynebex.icomfort.model.Thermostat;
import com.cynebex.icomfort.root.R;
import com.prilero.androidshared.utils.MMLogger;

import java.util.List;

/**
 * Lists the zones (thermostats) of one system from the "thermostatJSON" extra. Tapping a zone
 * opens ThermostatZonesActivity for it.
 */
public class ZonesListActivity extends BaseActivity {

	private ListView list = null;
	private List<Thermostat> thermostats;
	private String systemName;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		// Any exception from reading extras, setting up the action bar or initUI is logged here,
		// which leaves the screen with the bare layout.
		try{
			getIntentValues();
			
	        Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.title_bar);
	        BitmapDrawable bDrawable = new BitmapDrawable(getResources(),bMap);
	        getSupportActionBar().setBackgroundDrawable(bDrawable);
	        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	        getSupportActionBar().setCustomView(R.layout.action_bar_title);
			
	       
			 initUI();
		}catch(Exception e){
			MMLogger.logError(this, getClass().getName(),"Exception occured in onCreate ",e);
		}	
	}

	private void getIntentValues() {
		String json = getIntent().getStringExtra("thermostatJSON");
		thermostats = new ThermostatBuilder().getThermostatListFromJson(json);
		// May be null if the extra is absent; it is used as-is for the title.
		systemName = getIntent().getStringExtra("systemName");
	}

	private void initUI() {
		setTitleBarText(systemName);
		((TextView) getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar)).setText(systemName);
		initialiseTitleProgressBar();
		setUpList();
	}


	private void setUpList() {
		list = (ListView) findViewById(R.id.list);
		// With null or zero thermostats, no adapter or click listener is set, so the list stays
		// empty and nothing reacts to taps.
		if((thermostats != null) && (thermostats.size() != 0)) {
			list.setAdapter(new ZonesAdapter(this, thermostats));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					startThermostatActivity(position);
				}
			});	
		}	
	}
	
	private void startThermostatActivity(int position) {
		Intent intent = new Intent(this, ThermostatZonesActivity.class);
		ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
		// position matches the adapter row because both use this thermostats list.
		String thermostatsJSON = thermostatBuilder.getJSONFromThermostat(thermostats.get(position));
		if (thermostatsJSON != null) {
			intent.putExtra("thermostatJSON", thermostatsJSON);
			// Appends " Zones" to the title passed on, e.g. "Upstairs" becomes "Upstairs Zones".
			intent.putExtra("systemName", systemName + " Zones");
			// Gateway serial and unit preference come from the tapped thermostat itself, not from
			// this screen's own extras.
			intent.putExtra("gatewaySN", thermostats.get(position).getGatewaySN());
			intent.putExtra("prefTemp", thermostats.get(position).getPrefTemperatureUnits());
			startActivity(intent);
		}
	}
}
