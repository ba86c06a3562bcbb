/*
 * Shows the alerts of one gateway, whose serial number comes from the launching intent. Alerts are
 * first read from the local database and then filtered, sorted and bound to a list view. For
 * non-demo users, a runnable posted every 10 seconds on a main-thread handler fetches the alerts
 * from the web API, syncs the reply into the database, then filters the list and refreshes what is
 * shown. The refresh runs between onResume and onPause and stops while the network receiver
 * reports no connectivity. It also skips a round while an earlier web request is still pending or
 * running; all handlers share the alerts field.
 */
package com.cynebex.icomfort.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.cynebex.icomfort.adapter.AlertsAdapter;
import com.cynebex.icomfort.asynctasks.CynebexAsyncDBRequestTask;
import com.cynebex.icomfort.asynctasks.CynebexAsyncWebRequestTask;
import com.cynebex.icomfort.builder.AlertsBuilder;
import com.cynebex.icomfort.builder.ThermostatDBBuilder;
import com.cynebex.icomfort.model.Alert;
import com.cynebex.icomfort.restapi.CynebexRequestAlerts;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.utils.AlertsUtils;
import com.cynebex.icomfort.utils.DateComparator;
import com.prilero.androidshared.db.CynebexDBRequest;
import com.prilero.androidshared.db.CynebexDBResult;
import com.prilero.androidshared.utils.MMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible for displaying the alerts of the selected thermostat. The alerts may be critical or moderate or any other type.
 */

public class AlertsActivity extends BaseActivity {

	private final String GATEWAYSNO = "gatewaySNo"; // string keyword used for passing values among the activities.
	private ListView alertslist = null;
	AlertsAdapter alertsAdapter;
	/**
	 * Replaced by the database load, by each web result and by each filtering pass; the adapter
	 * shows whichever list was last assigned to its dataList.
	 */
	private List<Alert> alerts = null;
	private String gatewaySNo;
	private BroadcastReceiver networkStateReceiver;
	private Handler refreshHandler = null;
	/**
	 * Keeps refreshRunnable from being posted twice: startRefreshHandler posts only while this is
	 * false, and stopRefreshHandler removes callbacks only while it is true.
	 */
	private boolean isRefreshHandlerRunning = false;
	/**
	 * Holds every alerts task started by showAlertsDialog, so the refresh can skip a round while
	 * one is pending or running; finished tasks stay in the list but no longer count.
	 */
	private List<CynebexAsyncWebRequestTask> webRequestList;
	private IntentFilter networkIntentFilter; // Intent Filter used for registering the network State Receiver
	private IComfortApplication applicationClass;
	
	
	
	/*******************************************************************************************************************
	 * This method will be the first method executed when this activity starts. This method is responsible for setting the layout and the title of the screen
	 *******************************************************************************************************************/
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.title_bar);
		BitmapDrawable actionBarBackground = new BitmapDrawable(getResources(), bMap);
		getSupportActionBar().setBackgroundDrawable(actionBarBackground);
		// show the custom title view
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_title);
		// The cast gives access to isDemoUser, trackEvent and getCurrentTimeStamp, and it throws
		// ClassCastException if the application is not an IComfortApplication.
		applicationClass = (IComfortApplication)getApplication();
        webRequestList = new ArrayList<CynebexAsyncWebRequestTask>();
        // Created on the main thread, so refreshRunnable runs there and may update the list view.
        refreshHandler = new Handler();
        // getIntentValues also builds the UI and starts the first database load, so these steps
        // happen once per creation, while refreshing starts only in onResume.
        getIntentValues();
	}
	
	@Override
    protected void onResume()
    {
        super.onResume();
        try {
            setUpNetworkListener();
            // Demo users see only the alerts stored in the database; the periodic web refresh
            // starts only for other users.
            if(!applicationClass.isDemoUser())
                startRefreshHandler();
        }catch (Exception e){
        	MMLogger.logError(this, "iComfort", "Exception occured in onResume ", e);
			}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			stopRefreshHandler();
			// networkIntentFilter is non-null only while the receiver is registered. Nulling it
			// here keeps onDestroy from unregistering a second time, which would throw
			// IllegalArgumentException.
			if (networkIntentFilter != null) {
	            unregisterReceiver(networkStateReceiver);
	            networkIntentFilter = null;
	        }
		} catch (Exception e) {
			MMLogger.logError(this, "iComfort", "Exception occured in onPause", e);
		}
	}
	
	private void cancelRefreshTask() {
    }
	
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        try{
            cancelRefreshTask();
            stopRefreshHandler();
            if(networkIntentFilter != null)
            {
                unregisterReceiver(networkStateReceiver);
                networkIntentFilter = null;
            }
        }catch(Exception e){
            MMLogger.logError(this, "iComfort", "Exception occured in onDestroy",e);
        }
    }
    
    /**
     * Runs on each onResume and builds a new receiver every time; the unregister in the following
     * onPause removes it.
     */
    private void setUpNetworkListener(){

        networkStateReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, android.content.Intent intent)
            {
                // The extra is absent while some network is available, so the false default means
                // connected; when it is true, the refresh is stopped.
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                MMLogger.logInfo("iComfort", "Network Listener  : Network Type Changed : type : "+!noConnectivity);
                if(noConnectivity){
                    showToast(getString(R.string.no_internet_title), getString(R.string.no_internet_connection));
                    // stop refreshing while no network connection is available.
                    stopRefreshHandler();
                }
                else
                	if(!applicationClass.isDemoUser())
                		startRefreshHandler();
               
            }
        }; 
        networkIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver,networkIntentFilter);
   }
	
	/**********************************************************************************************************************************
	 * this method is responsible for inflating the option menu
	 * @call this method is called automatically whenever menu is to be inflated
	 **********************************************************************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_activity_options_menu, menu);
		return true;
	}
	
	/**********************************************************************************************************************************
	 *This function is responsible for getting the values of the intent of previous activity
	 **********************************************************************************************************************************/
	private void getIntentValues()
	{
		Intent i = getIntent();
		// If the extra is missing, gatewaySNo is null and is passed as-is into the database and
		// web requests.
		gatewaySNo = i.getStringExtra(GATEWAYSNO);
		initUI();
		getAlerts();
	}
	
	/**
	 * Posts only the first run; refreshRunnable reposts itself after each run, so one call keeps
	 * the cycle going until stopRefreshHandler removes the pending callback.
	 */
	private void startRefreshHandler()
	    {
	    	if (refreshHandler != null && !isRefreshHandlerRunning)
	        {
			// refresh every 10 seconds
			refreshHandler.postDelayed(refreshRunnable, 10000L);
	        	isRefreshHandlerRunning=true;
	            MMLogger.logInfo("iComfort", "refreshHandler is started");
	        }
	        
	    }
	    
	 private final Runnable refreshRunnable = new Runnable()
	    {
	        @Override
	        public void run()
	        {
	        	try 
	        	{
	        		// A round is skipped, not queued, while an earlier alerts request is pending
	        		// or running; the next check comes 10 seconds later.
	        		boolean isTaskRunning = isAnyWebRequestRunning();
	        		MMLogger.logInfo("iComfort", "In Refresh , isTaskRunning : " + isTaskRunning);
	        		if(!isTaskRunning)
	        		{
	        			MMLogger.logInfo("iComfort", "No other tasks is running in background , thus Refreshing... ");
	        			showAlertsDialog(gatewaySNo);
	        		
	        		}else
	        		{
	        			MMLogger.logInfo("iComfort", "Other tasks are running , thus skipping the refresh");
	        		}
				// Reposting after the work means the 10-second delay counts from the end of one
				// round to the start of the next.
				refreshHandler.postDelayed(refreshRunnable, 10000L);
		        } 
	        	catch (Exception e) 
		        {
		            MMLogger.logError(AlertsActivity.this, "iComfort", "Exception occured in refreshRunnable : ", e);
			    }
	        }
	    };
	    
	/**
	 * No dialog is shown here. It builds a GetAlerts web request for the given gateway, records
	 * the request time through trackEvent, and starts the task; the reply arrives on
	 * webRequestHandlerAlerts.
	 */
	private void showAlertsDialog(final String gatewaySN) {
		
		
		    /**
		     * Gather values for Alerts request.
		     */
			CynebexRequestAlerts request = new CynebexRequestAlerts();
			request.gatewaySerialNumber = gatewaySN;
			request.requestType = AlertsBuilder.WebRequestTypeAlerts.GetAlerts;
			request.requestDelegate = new AlertsBuilder();
			
			if (applicationClass != null){
				applicationClass.trackEvent(getString(R.string.api_call_event),"GetAlerts API Request","Request Time: "+applicationClass.getCurrentTimeStamp());
			}
			
			/**
			 * Use a CynebexAsyncTask to create a Async request to the Cynebex API.
			 */
			CynebexAsyncWebRequestTask alertsRequest = new CynebexAsyncWebRequestTask(true, AlertsActivity.this, webRequestHandlerAlerts, getProgressBar());
			// The task is added before execute so that isAnyWebRequestRunning already sees it as
			// PENDING before it starts.
			webRequestList.add(alertsRequest);
			alertsRequest.execute(request);
		
	}
	
	 private Handler webRequestHandlerAlerts = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if (applicationClass != null){
					applicationClass.trackEvent(getString(R.string.api_call_event),"GetAlerts API Response","Response Time: "+applicationClass.getCurrentTimeStamp());
				}
				// The server list replaces alerts unfiltered; it is written to the database first
				// and filtered only after a successful sync.
				CynebexWebResult<Alert> webresult = (CynebexWebResult) msg.obj;
				if (webresult != null) {
					 alerts = webresult.entities;
					manageAlerts(alerts);
				}
			}
		};
	
	/**
	 * Sends the server alerts to the database as a SyncAlerts request for this gateway; the
	 * outcome comes back on dbSyncRequestHandlerAlerts.
	 */
	private void manageAlerts(List<Alert> alertsList) {

		CynebexDBRequest cynebexDBRequest = new CynebexDBRequest();
		cynebexDBRequest.gatewaySno = gatewaySNo;
		cynebexDBRequest.entities = alertsList;
		cynebexDBRequest.requestDelegate = new ThermostatDBBuilder();
		cynebexDBRequest.requestType = ThermostatDBBuilder.DBRequestTypeThermostat.SyncAlerts;
		
		try{
		  new CynebexAsyncDBRequestTask(dbSyncRequestHandlerAlerts).execute(cynebexDBRequest);
		} catch (Exception e) {}
	}
	
	private Handler dbSyncRequestHandlerAlerts = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			CynebexDBResult<Boolean> dbresult = (CynebexDBResult<Boolean>)msg.obj;
			// If the sync fails or returns no result, alerts keeps the unfiltered server list when
			// updateList runs; on success it is filtered and sorted first.
			if (dbresult != null && dbresult.successful) {
				alerts = filterAlerts();
			}
			// updateList has no effect until setUpUI has created the adapter after the first
			// database load.
			updateList();
		}
	};
	
	/**
	 * Returns true at the first tracked task that is PENDING or RUNNING; null entries and FINISHED
	 * tasks are passed over, and an empty list gives false.
	 */
	private boolean isAnyWebRequestRunning()
	    {
	    	Iterator<CynebexAsyncWebRequestTask> webRequestIterator = webRequestList.iterator();
	        while (webRequestIterator.hasNext())
	        {
	        	CynebexAsyncWebRequestTask task = webRequestIterator.next();
	            if (task != null
	                    && (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING))
	            {
	                return true;
	            }
	        }
	        return false;
	    }
	    
	private void stopRefreshHandler()
	    {
	    	if (refreshHandler != null && isRefreshHandlerRunning)
	        {
	    		refreshHandler.removeCallbacks(refreshRunnable);
	    		isRefreshHandlerRunning=false;
	            MMLogger.logInfo("iComfort", "refreshHandler is stopped");
	        }
	        
	    }
	/**
	 * Reads the stored alerts for this gateway so the list can fill before any web refresh; the
	 * result goes to dbRequestHandlerAlerts.
	 */
	private void getAlerts() {
		
		
		CynebexDBRequest cynebexDBRequest = new CynebexDBRequest();
		cynebexDBRequest.gatewaySno = gatewaySNo;
		cynebexDBRequest.requestDelegate = new ThermostatDBBuilder();
		cynebexDBRequest.requestType = ThermostatDBBuilder.DBRequestTypeThermostat.GetAlerts;
		new CynebexAsyncDBRequestTask(dbRequestHandlerAlerts).execute(cynebexDBRequest);
			
	}
	
	private Handler dbRequestHandlerAlerts = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			CynebexDBResult<Alert> dbresult = (CynebexDBResult<Alert>)msg.obj;
			// Only a non-null entity list leads to setUpUI; until it creates the adapter,
			// updateList has nothing to refresh.
			if (dbresult != null && dbresult.entities != null) {
		    	alerts = dbresult.entities;
			    alerts = filterAlerts();
		    	setUpUI();		
			}
		}
	};

	/**
	 * Reads the alerts field, so it must be non-null. Critical and Moderate alerts, matched
	 * ignoring case, are kept whenever status is 0. Any other type with status 0 is kept only if
	 * its dateTimeSet is below the cutoff, which is getUTCdatetimeAsMillis minus
	 * get4HoursInMillis. For example, a Critical alert with status 0 is kept whatever its
	 * dateTimeSet, while another type with dateTimeSet above the cutoff is dropped. Any alert with
	 * a non-zero status is dropped. The kept alerts are sorted with DateComparator.
	 */
	private List<Alert> filterAlerts() {
		List<Alert> filteredAlerts = new ArrayList<Alert>();
		for (Alert alert : alerts){
			AlertsUtils alertsUtils = new AlertsUtils();
			long cutoffTime = alertsUtils.getUTCdatetimeAsMillis() - alertsUtils.get4HoursInMillis();
	
			if(alert.alarmType.equalsIgnoreCase("Critical") || alert.alarmType.equalsIgnoreCase("Moderate")){
				if(alert.status == 0){
					filteredAlerts.add(alert);
				}
			}else if (alert.status == 0 && alert.dateTimeSet < cutoffTime){
				filteredAlerts.add(alert);
			}
		}
		Collections.sort(filteredAlerts, new DateComparator());
		return filteredAlerts;
	}
	
    /**
     * This method will initialise all the UI components in the activity
     */
	private void initUI() {
		setTitleBarText(getString(R.string.alerts));
		TextView tv = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar);
		tv.setText(getString(R.string.alerts));
		alertslist=(ListView) findViewById(R.id.list);
	}
	
	/**
	 * This method will set up the UI components in the activity
	 */
	private void setUpUI() {

		// The adapter is created once, when alerts is first known; after that, updateList swaps
		// its dataList instead of building a new adapter.
		if (alerts != null) {
			alertsAdapter = new AlertsAdapter(this, alerts);
			alertslist.setAdapter(alertsAdapter);
		}
	}
	/**
	 * This method will update the list
	 */
	private void updateList() {
		if (alerts != null && alertsAdapter != null) {
			// The list is assigned straight to the adapter's dataList before notifying, so the
			// adapter shows the same list object that alerts holds.
			alertsAdapter.dataList = alerts;
			alertsAdapter.notifyDataSetChanged();
		}
	}
}
