/*
 * Shared base for the app's screens. On creation it points the database adapter at the application
 * context and records on the application object whether the stored credentials belong to the demo
 * account. It routes the options menu to settings, help and logout, and it offers alert and
 * progress dialog helpers. Its title-bar helpers look up views in the subclass's layout, so
 * setTitleBarText and initialiseTitleProgressBar only find them after setContentView. When a
 * runtime permission comes back denied and no rationale may be shown, it builds a message and
 * opens a dialog that leads to the app settings.
 */
package com.cynebex.icomfort.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynebex.icomfort.restapi.CynebexUrlBuilder;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.utils.IcomfortPreferencesManager;
import com.prilero.androidshared.db.DbAdapter;
import com.prilero.androidshared.utils.CynebexRuntimePermission;
import com.prilero.androidshared.utils.CynebexRuntimePermission.PermissionPopupType;
import com.prilero.androidshared.utils.CynebexRuntimePermission.TypeOfPermission;

public class BaseActivity extends ActionBarActivity {

	/**
	 * Set by both setTitleBarText overloads. adjustTitleText returns early while it is null, so
	 * padding is applied only once a layout with R.id.title_txt has been searched.
	 */
	private TextView title = null;
	private TextView titleZones = null;
	private ProgressBar titleProgressBar = null;
	private IComfortApplication applicationClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// DbAdapter.currentContext is one static field shared by every activity, so it is given the
		// application context, which keeps no finished activity alive.
		setContextForDb(getApplicationContext());
		// Must be assigned before checkForDemoUser, which dereferences it; reversing the two lines
		// would throw a NullPointerException.
		applicationClass = (IComfortApplication) getApplication();
		checkForDemoUser();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.base_activity_options_menu, menu);
		return super.onCreateOptionsMenu(menu);

	}

	private static void setContextForDb(Context appContext) {
		DbAdapter.currentContext = appContext;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three handled ids to report the item as consumed; any other id takes
		// the superclass's answer.
		boolean result = true;

		int id = item.getItemId();

		if (id == R.id.options_settings) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		} else if (id == R.id.options_help) {
			startHelpModeActivity();
		} else if (id == R.id.options_logout) {
			logoutSession();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;

	}

	/**
	 * Method to decide if the logged in user was a Demo User
	 */
	protected void checkForDemoUser() {
		CynebexUrlBuilder.setApplication(applicationClass);
		String userName = IcomfortPreferencesManager.getUsername(this);
		String passWord = IcomfortPreferencesManager.getpassword(this);

		// Both checks are substring matches, so a username such as "mydemo" with a password
		// containing "demo123" also sets the demo flag.
		if (userName.contains("demo") && passWord.contains("demo123")) {
			applicationClass.setDemoUser(true);
		} else {
			applicationClass.setDemoUser(false);
		}

	}

	//Method to logout the app   
	protected void logoutSession() { 		
		// Clearing the username is what sends the user to login: BuildingsListActivity.onResume
		// redirects whenever the trimmed username is empty.
		IcomfortPreferencesManager.storeUsername(this, "");	
		IcomfortPreferencesManager.setStayUserLoggedIn(this,false);	

		Intent i = new Intent(this,BuildingsListActivity.class);
		// CLEAR_TOP removes screens stacked above an existing BuildingsListActivity, so Back
		// cannot return to pages of the logged-out session.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
		startActivity(i);
	} 


	//showToast method of base activity 
	public void showToast(String alertTitle,String alertMessage, DialogInterface.OnClickListener listner) {
		// The dialog cannot be cancelled, so it closes only through OK; with the null listener the
		// overloads pass, OK simply dismisses it.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle(alertTitle);
		alertbox.setMessage(alertMessage);
		alertbox.setCancelable(false);
		alertbox.setPositiveButton("OK", listner);		
		alertbox.show();		
	}
	//overloading method of showToast 
	public void showToast(String alertTitle,String alertMessage) {	
		showToast(alertTitle,alertMessage,null);
	}

	//overloading method of showToast
	public void showToast(String alertMessage) {		
		// Shown with an empty title.
		showToast("",alertMessage);
	}
	protected String getUserName()
	{
		return IcomfortPreferencesManager.getUsername(this);


	}

	//To get the ProgressDialog
	protected ProgressDialog getProgressDialog(){
		// Returned unshown; the caller decides when to show and dismiss it.
		ProgressDialog progressDialog = new ProgressDialog(this);    	
		progressDialog.setMessage(getText(R.string.please_wait));
		return progressDialog;
	}

	//This method will determine that the Stay Logged in checkbox is checked or not in login page
	public boolean isStatyUserLoggedInChecked() {
		return IcomfortPreferencesManager.isStayUserLoggedInChecked(this);
		
	}

	protected void setTitleBarText(String titleText) {
		title = (TextView) findViewById(R.id.title_txt);
		if (title != null) {
			title.setText(titleText);
		}
		adjustTitleText();
	}

	protected boolean isLargeScreen(){
		Display display = getWindowManager().getDefaultDisplay(); 
		int width;
		int height;
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			width = display.getWidth();  // deprecated
			height = display.getHeight();  // deprecated
		}


		// Both comparisons are strict: 720x1280 gives true, while exactly 480x800 gives false.
		if(width > 480 && height >800 )

		{
			return true;
		}
		else {
			return false;
		}
	}
	protected void setTitleBarText(String titleText, boolean flag) {
		title = (TextView) findViewById(R.id.title_txt);
		titleZones = (TextView) findViewById(R.id.title_txt_zones);

		//if the zone seleciton is enabled on TFT page then we have to show the combo box for 
		//multiple zones on it by adjusting the title bar text view width
		if(titleZones != null){

			Display display = getWindowManager().getDefaultDisplay(); 
			int width;
			Point size = new Point();
			int height;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				display.getSize(size);
				width = size.x;
				height = size.y;
			} else {
				width = display.getWidth();  // deprecated
				height = display.getHeight();  // deprecated
			}


			//from current THIS activity we have to decide if zones is enabled  for the system or not	
			if(flag){
				titleZones.setVisibility(View.VISIBLE);
				// A 720-pixel-wide display caps the title at 427 px; 480 or 1080 pixels caps it at
				// 285 px, which leaves room for the zones view.
				if(width > 480 && width <= 720   ){
					title.setMaxWidth(427);
				}

				else{
					title.setMaxWidth(285);
				}
			}
			else{
				titleZones.setVisibility(View.GONE);
				// With the zones view hidden, the title may span the full display width.
				title.setMaxWidth(getWindowManager().getDefaultDisplay().getWidth());

			}
		}

		// The text is set after the width limits, and the padding is then recalculated for the new
		// text.
		if (title != null) {
			title.setText(titleText);
		}
		adjustTitleText();
	}

	protected void initialiseTitleProgressBar() {
		titleProgressBar = (ProgressBar) findViewById(R.id.title_progress);
	}

	//Sets the title's left padding to a tenth of the screen width
	public void adjustTitleText() {
		if (title == null) {
			return;
		}
		Display display = getWindowManager().getDefaultDisplay();
		// A display 1080 px wide gives a 108 px left padding; the other three paddings are kept.
		final int displayWidth =  display.getWidth();
		final int leftPadding = displayWidth/10;

		title.setPadding(leftPadding, title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());

	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; does nothing until initialiseTitleProgressBar has
	 * found the bar.
	 */
	protected void showTitleProgressBar(int visibility) {
		if (titleProgressBar != null) {
			titleProgressBar.setVisibility(visibility);
		}
	}

	protected ProgressBar getProgressBar() {
		return titleProgressBar;
	}



	private void startHelpModeActivity() {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults is indexed in parallel with permissions.
		int len = permissions.length;

		for (int i = 0; i < len; i++) {
			String permission = permissions[i];
			 String PermissionString = "";
			TypeOfPermission permissionId = null;
			if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
				// The request code picks the permission type and its label. An unrecognised code
				// leaves permissionId null and the label empty.
				if(requestCode == getResources().getInteger(R.integer.phone_request_code))
				{
					permissionId = TypeOfPermission.phone;
					PermissionString= getResources().getString(R.string.PhonePermission); 
				}
				if(requestCode == getResources().getInteger(R.integer.storage_request_code))
				{
					permissionId = TypeOfPermission.storage;
					PermissionString= getResources().getString(R.string.StoragePermission); 
				}

				// Android also returns false here before a permission has ever been requested.
				boolean showRationale = shouldShowRequestPermissionRationale(permission);
				if (!showRationale) {
					// user denied flagging NEVER ASK AGAIN,
					// so direct the user to the app settings
					Log.e("RequestPermission", "showRationale False");
					CynebexRuntimePermission saiMobileAppsRuntimePermission = new CynebexRuntimePermission(this);
					// Message layout: "allow" text, app name, first message, label, ". ", settings
					// message, label, then " on.".
					String Msg = getResources().getString(R.string.allow) + " "+ getResources().getString(R.string.app_name) + " "  
					+ getResources().getString(R.string.permissionFirstMessage) + " " 
					+ PermissionString + ". " + getResources().getString(R.string.permissionSettingMessage) + " " + PermissionString + " on.";
					saiMobileAppsRuntimePermission.ShowRequestPermissionDialog(permissionId, PermissionPopupType.goToSettings,
							permissions, getString(R.string.app_name), Msg);
				} else {
					// user denied WITHOUT never ask again
					Log.e("RequestPermission", "showRationale True");
				}
			}
		}
	}
}
