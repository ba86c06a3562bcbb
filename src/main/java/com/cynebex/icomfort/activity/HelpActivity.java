package com.cynebex.icomfort.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.cynebex.icomfort.root.R;

/**
 * Help screen. From the thermostat screen it also shows the zone's current state, passed in the
 * extras; from the other screens' menu it comes with no extras and shows only the help text.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		initUI();
	}

	private void initUI() {
		Intent intent = getIntent();
		// Only the rows whose values were passed are shown.
		showValue(R.id.help_program_txt, "Program / mode: ", intent.getStringExtra("programSpinnerText"));
		showValue(R.id.help_fan_txt, "Fan: ", intent.getStringExtra("fanSpinnerText"));
		if (intent.hasExtra("PROGRAM_SCHEDULE_MODE")) {
			showValue(R.id.help_mode_txt, "Schedule mode: ", intent.getStringExtra("PROGRAM_SCHEDULE_MODE")
					+ ", operation mode: " + intent.getStringExtra("OPERATION_MODE")
					+ ", away: " + intent.getStringExtra("AWAY_MODE"));
		}
		if (intent.hasExtra("HEAT_VALUE")) {
			showValue(R.id.help_setpoints_txt, "Heat to: ", intent.getDoubleExtra("HEAT_VALUE", 0)
					+ ", cool to: " + intent.getDoubleExtra("COOL_VALUE", 0)
					+ ", units: " + intent.getStringExtra("TEMP_MODE"));
		}
	}

	private void showValue(int textViewId, String label, String value) {
		if (value != null) {
			((TextView) findViewById(textViewId)).setText(label + value);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
