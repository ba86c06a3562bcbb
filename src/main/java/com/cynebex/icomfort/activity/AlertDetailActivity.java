/*
 * Shows a fixed critical-alert screen. It sets the critical_alerts layout, gives the support
 * action bar the title_bar bitmap as background and a custom title layout, and writes the
 * critical_alert string into that title. No data is loaded, and initUI relies only on the custom
 * view having been set just before it runs.
 */
package com.cynebex.icomfort.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.cynebex.icomfort.root.R;

public class AlertDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.critical_alerts);
		Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.title_bar);
		BitmapDrawable actionBarBackground = new BitmapDrawable(getResources(), bMap);
		getSupportActionBar().setBackgroundDrawable(actionBarBackground);
		// show the custom title view
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		initUI();
	}

	/******************************************************************************************************************
	 * This method will initialise all the UI components in the activity 
	 *******************************************************************************************************************/
	private void initUI() {
		setTitleBarText(getString(R.string.critical_alert));
		// This lookup works only because onCreate set action_bar_title as the custom view before
		// calling initUI; without that, getCustomView would return null.
		TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar);
		tv.setText(getString(R.string.critical_alert));
	}
}
