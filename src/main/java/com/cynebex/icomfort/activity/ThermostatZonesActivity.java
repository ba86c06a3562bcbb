package com.cynebex.icomfort.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cynebex.icomfort.adapter.ThermostatSpinnerAdapter;
import com.cynebex.icomfort.asynctasks.CynebexAsyncDBRequestTask;
import com.cynebex.icomfort.asynctasks.CynebexAsyncWebRequestTask;
import com.cynebex.icomfort.builder.AlertsBuilder;
import com.cynebex.icomfort.builder.AlertsBuilder.WebRequestTypeAlerts;
import com.cynebex.icomfort.builder.BuildingBuilder;
import com.cynebex.icomfort.builder.BuildingBuilder.WebRequestTypeBuilding;
import com.cynebex.icomfort.builder.SystemsBuilder;
import com.cynebex.icomfort.builder.SystemsBuilder.WebRequestTypeSystems;
import com.cynebex.icomfort.builder.ThermostatBuilder;
import com.cynebex.icomfort.builder.ThermostatBuilder.WebRequestTypeThermostat;
import com.cynebex.icomfort.builder.ThermostatDBBuilder;
import com.cynebex.icomfort.builder.ThermostatDBBuilder.DBRequestTypeThermostat;
import com.cynebex.icomfort.model.Alert;
import com.cynebex.icomfort.model.Building;
import com.cynebex.icomfort.model.HorizontalPager;
import com.cynebex.icomfort.model.HvacSystem;
import com.cynebex.icomfort.model.MultiDirectionSlidingDrawer;
import com.cynebex.icomfort.model.Thermostat;
import com.cynebex.icomfort.model.ThermostatDynamicTemp;
import com.cynebex.icomfort.model.ThermostatIO;
import com.cynebex.icomfort.model.ThermostatProgramInfo;
import com.cynebex.icomfort.model.ThermostatSchedule;
import com.cynebex.icomfort.restapi.CynebexRequestAlerts;
import com.cynebex.icomfort.restapi.CynebexRequestBuildings;
import com.cynebex.icomfort.restapi.CynebexRequestDynamicTemp;
import com.cynebex.icomfort.restapi.CynebexRequestSystems;
import com.cynebex.icomfort.restapi.CynebexRequestThermostat;
import com.cynebex.icomfort.restapi.CynebexWebResult;
import com.cynebex.icomfort.root.R;
import com.cynebex.icomfort.utils.CustomSpinnerHelper;
import com.cynebex.icomfort.utils.IcomfortPreferencesManager;
import com.cynebex.icomfort.utils.ThermostatLookupInfoManager;
import com.cynebex.icomfort.view.CustomToast;
import com.cynebex.icomfort.view.customspinner.CustomSpinnerView;
import com.cynebex.icomfort.view.customspinner.OnCustomSpinnerScrollListener;
import com.prilero.androidshared.db.CynebexDBRequest;
import com.prilero.androidshared.db.CynebexDBResult;
import com.prilero.androidshared.utils.AbstractHttpHelper;
import com.prilero.androidshared.utils.CynebexRuntimePermission;
import com.prilero.androidshared.utils.MMLogger;
import com.prilero.androidshared.utils.MMPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the zones of a system, one page per zone, with a sliding curtain
 * listing every zone of the system.
 */


public class ThermostatZonesActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, OnCustomSpinnerScrollListener {
    /**
     * Position in ThermostatLookupInfoManager.operationModeList that setProgramModes reads when it
     * looks for an "emergency heat" entry on single-zone installs.
     */
    int emergencyheat_location = 4;
    private ImageView awayButton = null;
    private String gatewaySerialNumber = null;
    private Spinner programModeSpinner = null;
    private Spinner fanModeSpinner = null;

    /**
     * Schedules from the GetThermostatSchedule replies; while this stays null or empty,
     * setProgramModes asks the server again instead of building the spinner from it.
     */
    private List<ThermostatSchedule> programModes = null;
    /**
     * Maps each schedule name shown in the program spinner to its schedule number, so
     * onItemSelected can turn the chosen name into the number that is compared with the server's
     * value and then sent.
     */
    private HashMap<String, Integer> programModesMap = null;
    /**
     * Request code for the settings screen; onActivityResult only merges returned data when the
     * result comes back with this code and RESULT_OK.
     */
    private final int settingsActivityRequestCode = 1001;
    private final String SETTINGS_NEED_HELP = "settings_need_help";
    /**
     * Schedule mode values as the server sends them: "1" for a program schedule and "0" for manual
     * control. The same "1" is also compared against the preferred temperature units in several
     * places, where isInCelsius reads "1" as Celsius.
     */
    private final String PROGRAM_MODE = "1";
    private final String MANUAL_MODE = "0";
    /**
     * Away mode values as the server sends them; handleAwayMode, the drawer rows and the reply
     * handlers compare the zone's away field against these strings, ignoring case.
     */
    private final String AWAY_MODE_ON = "1";
    private final String AWAY_MODE_OFF = "0";
    private ImageView statusIcon = null, statusIconRight = null;
    private List<Alert> alerts = null;
    private ThermostatSpinnerAdapter programSpinnerAdapter = null;
    private ThermostatSpinnerAdapter fanSpinnerAdapter = null;
    private List<String> modes = null;
    /**
     * Intent extra keys shared with the settings, help and alerts screens and with the intents
     * this activity builds when it starts itself again for a new zone list.
     */
    private final String THERMOSTAT_JSON = "thermostatJSON";
    private final String CONNECTION_STATUS_BAD = "BAD";
    private final String PROGRAM_SPINNER_TEXT = "programSpinnerText";
    private final String FAN_SPINNER_TEXT = "fanSpinnerText";
    private final String GATEWAY_SNO = "gatewaySNo";
    private RelativeLayout thermostatBodyLayout = null, thermostatPageLayout = null;
    private LinearLayout thermostatLayout = null;
    private TextView currentIndoorText = null;
    private LinearLayout humidityLayout = null;
    private TextView indoorTemperature;
    private TextView degree;
    private TextView indoorHumidity;
    private TextView systemStatus;
    private TextView indoorTempCelsius;
    private TextView tempDegreeTrasparent = null;
    private TextView humidityValueTransparent = null;
    private TextView systemStatusTextTransparent = null;
    private ImageView cancelAwayButtonTrasparent = null;
    private TextView currentTempCelsiusTransparent;
    /**
     * Set when the settings screen returns with its help extra; handleHelpMode then opens the help
     * screen during the next setUpUI, and startHelpActivity clears it so it fires only once.
     */
    private boolean isInHelpMode = false;
    private final int defaultTempSpinnerValue = 3;
    /**
     * Runs refreshRunnable on the main thread; created in onCreate and started or stopped as the
     * activity becomes visible, is hidden, or loses and regains a network connection.
     */
    private Handler refreshHandler = null;
    /**
     * The latest zone poll task, kept so cancelRefreshTask can cancel it before a user change; it
     * is not added to webRequestList, so it never blocks a later poll round.
     */
    private CynebexAsyncWebRequestTask refreshAsyncTask = null;
    /**
     * True while the offline overlay sits in thermostatFrame; it stops the overlay being added
     * twice and makes refreshUIData hold off redrawing while the connection stays bad.
     */
    private boolean isOfflinePanelShown = false;
    boolean iCheckMode;
    String iModeName;
    private boolean add;
    private int selectedBuildingPosition;
    /**
     * Cleared in onPause and set in onResume; showAlertDialog builds its dialog even when this is
     * false but only shows it while it is true.
     */
    private boolean isActivityShown = true;
    /**
     * Guards refreshHandler so repeated start calls, such as onResume followed by a connectivity
     * broadcast, post refreshRunnable only once and a stop only removes what was posted.
     */
    private boolean isRefreshHandlerRunning = false;
    /**
     * pageCircles holds the dots under the drawer's inner pager, while mainpageCircles holds the
     * dots under the zone pages; updatePageState and setPageCircles take either one.
     */
    private LinearLayout pageCircles, contentLayout, mainpageCircles;
    private LinearLayout pager_layout;
    private TextView zone1Name;
    private TextView zone2Name;
    private TextView zone3Name;
    private TextView zone4Name;
    private TextView zone5Name;
    private TextView zone6Name;
    private TextView zone7Name;
    private TextView zone8Name;
    /**
     * Both start at -1 so the first finished scroll on either pager always counts as a page change
     * and redraws its dots.
     */
    private int previousPage = -1;
    private int mainpreviousPage = -1;
    /**
     * pager is the inner pager inside the drawer, set up only when there are more than four zones;
     * mainPager holds one page per zone.
     */
    private HorizontalPager pager;
    private HorizontalPager mainPager;
    /**
     * Index of the zone page on screen. It indexes thermostatList, the list stored through ioClass
     * and the page children of mainPager, and it is reset to 0 whenever the view falls back to a
     * single zone.
     */
    private int viewingZone = 0;
    private TextView zone1indoorTemp, zone1indoorTempCelcius;
    private ImageView zone1Away;
    private TextView zone2indoorTemp, zone2indoorTempCelcius;
    private ImageView zone2Away;
    private TextView zone3indoorTemp, zone3indoorTempCelcius;
    private ImageView zone3Away;
    private TextView zone4indoorTemp, zone4indoorTempCelcius;
    private ImageView zone4Away;
    private TextView zone5indoorTemp, zone5indoorTempCelcius;
    private ImageView zone5Away;
    private TextView zone6indoorTemp, zone6indoorTempCelcius;
    private ImageView zone6Away;
    private TextView zone7indoorTemp, zone7indoorTempCelcius;
    private ImageView zone7Away;
    private TextView zone8indoorTemp, zone8indoorTempCelcius;
    private ImageView zone8Away;


    private LinearLayout LLayoutZone1, LLayoutZone2, LLayoutZone3, LLayoutZone4;
    private LinearLayout LLayoutZone5, LLayoutZone6, LLayoutZone7, LLayoutZone8;
    private FrameLayout frameLayoutZone1, frameLayoutZone2, frameLayoutZone3, frameLayoutZone4;
    private FrameLayout frameLayoutZone5, frameLayoutZone6, frameLayoutZone7, frameLayoutZone8;
    private FrameLayout thermostatFrame;
    private String systemName;
    private String gatewaySNo;
    private MultiDirectionSlidingDrawer mDrawer;
    /**
     * Every request started by a user action is appended here; isAnyWebRequestRunning scans the
     * list so a poll round is skipped while one of them is queued or running. Finished tasks stay
     * in the list but no longer count.
     */
    private List<CynebexAsyncWebRequestTask> webRequestList;
    private final String THERMOSTATS_LIST_JSON = "thermostatListJSON";
    /**
     * thermostatList holds every zone of the system in page order, and thermostat is the zone
     * whose page the view fields are bound to. Replies replace the list's contents in place and
     * then point thermostat at the element for viewingZone.
     */
    private List<Thermostat> thermostatList;
    private Thermostat thermostat;
    /**
     * Stores the zone list between calls; getCount overwrites it with the intent's zones at start,
     * and demo users' changes are written here instead of being sent to the server.
     */
    private ThermostatIO ioClass;
    /**
     * Stores the panel-shown state per zone. inflateTransperantLayout, deflateTransperantLayout
     * and the away-off handler write it under the parsed zone number, and the merge code reads it
     * by list position.
     */
    private HashMap<Integer, Boolean> awayMap;
    /**
     * Fan and operation codes mapped to the names shown in the spinners, both taken from
     * ThermostatLookupInfoManager; getKeyFromValue reverses them when the user picks a name.
     */
    private HashMap<Integer, String> fanModesMap;
    private HashMap<Integer, String> operationModes;
    private String programScheduleSelection;
    private IComfortApplication applicationClass;
    /**
     * Set point ranges from the last dynamic temperature reply; initialiseSpinnerHelper only
     * configures a page's spinners when this is already present, and otherwise
     * dynamicTempWebRequestResponse does it once the reply arrives.
     */
    public ThermostatDynamicTemp dynamicTemp = null;
    /**
     * True between onCreate and the first onResume, so that onResume does not request alerts a
     * second time right after onCreate already has.
     */
    private boolean isFromStart = false;
    private TextView zone1heatPoint;
    private TextView zone1coolPoint;
    private TextView zone2coolPoint;
    private TextView zone2heatPoint;
    private TextView zone3coolPoint;
    private TextView zone3heatPoint;
    private TextView zone4coolPoint;
    private TextView zone4heatPoint;
    private TextView zone5coolPoint;
    private TextView zone5heatPoint;
    private TextView zone6coolPoint;
    private TextView zone6heatPoint;
    private TextView zone7coolPoint;
    private TextView zone7heatPoint;
    private TextView zone8coolPoint;
    private TextView zone8heatPoint;
    private TextView currentIndoorTextTranparent;
    private TextView currentTempTransparent;
    private ImageView imageHandle;
    /**
     * Filled in by setProgramModes when the operation list has two or fewer entries; once set to
     * true they are not cleared anywhere in this class.
     */
    private boolean coolFlag = false;
    private boolean heatFlag = false;
    private boolean offFlag = false;
    private String buildingIDS;
    private List<Building> buildings;
    private String buildingName;
    private String buildingId;
    private final String systemsList = "systemsList";
    /**
     * Number of systems passed by the launching screen, 0 when missing; setUpList uses it to
     * decide between fetching systems and opening the buildings screen.
     */
    private int sysSize;
    private List<String> manualModes = null;
    private int operationModeListSize;
    /**
     * A non-null filter means networkStateReceiver is registered; onPause and onDestroy unregister
     * only then, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private IntentFilter networkIntentFilter;
    private BroadcastReceiver networkStateReceiver;
    /**
     * Whether pages and the drawer are currently laid out for more than one zone; refreshUIData
     * compares it with the size of the new list to decide between updating views in place and
     * rebuilding the pages.
     */
    private boolean isMultipleZonesAvail;
    /**
     * Recreated for each page by initialiseSpinnerHelper, so it always drives the cool and heat
     * spinners of the same page the other view fields point at.
     */
    private CustomSpinnerHelper customSpinnerHelper;
    /**
     * Like the other Handlers here it is created on the main thread, so replies are handled on the
     * UI thread; msg.obj carries the result of the web task that was given this handler.
     */
    private Handler dynamicTempWebRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostatDynamicTemp API Response", "Response Time: " + applicationClass.getCurrentTimeStamp());
            }
            dynamicTempWebRequestResponse(((CynebexWebResult<ThermostatDynamicTemp>) msg.obj).entity);
        }
    };
    /**
     * Only keeps the schedules; the program spinner is built from them later, when setProgramModes
     * finds programModes already filled.
     */
    private Handler getProgramswebRequestHandlerThermostat = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostatSchedule API Response", "Response Time: " + applicationClass.getCurrentTimeStamp());
            }
            CynebexWebResult<ThermostatSchedule> webresult = (CynebexWebResult<ThermostatSchedule>) msg.obj;
            programModes = webresult.entities;
        }
    };
    Context context;
    /**
     * Clears the shared MMPrefs.isAlertshown flag when OK is pressed, so the next notice from
     * showToast is allowed to appear.
     */
    DialogInterface.OnClickListener okListner = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            MMPrefs.isAlertshown = false;
        }
    };
    /**
     * First step of the alerts chain: the fetched alerts are synced into the database by
     * manageAlerts, whose result then goes to dbSyncRequestHandlerAlerts. A null result ends the
     * chain here.
     */
    private Handler webRequestHandlerAlerts = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "GetAlerts API Response", "Response Time: " + applicationClass.getCurrentTimeStamp());
            }
            CynebexWebResult<Alert> webresult = (CynebexWebResult<Alert>) msg.obj;
            if (webresult != null) {
                alerts = webresult.entities;
                manageAlerts(alerts);
            }
        }
    };
    /**
     * Second step: a successful sync starts checkAlertsExistance, whose answer arrives in
     * dbRequestHandlerAlerts; a failed or null result ends the chain.
     */
    private Handler dbSyncRequestHandlerAlerts = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CynebexDBResult<Boolean> dbresult = (CynebexDBResult<Boolean>) msg.obj;
            if (dbresult != null) {
                if (dbresult.successful) {
                    checkAlertsExistance();
                }
            }
        }
    };
    /**
     * A successful existence check toggles the dialog: with no dialog held, one is built and
     * shown; with one held, it is cancelled if visible and dropped. For example, two successful
     * checks in a row open the dialog and then close it.
     */
    private Handler dbRequestHandlerAlerts = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CynebexDBResult<Boolean> dbresult = (CynebexDBResult<Boolean>) msg.obj;
            if (dbresult != null) {
                if (dbresult.successful) {
                    if (alertDialog == null) {
                        showAlertDialog();
                    } else {
                        if (alertDialog.isShowing()) {
                            alertDialog.cancel();
                        }
                        alertDialog = null;
                    }

                }
            }
        }
    };
    /**
     * Set before starting the settings, help or alerts screen so that the onResume following their
     * return skips the alerts request; onResume clears it again afterwards.
     */
    private boolean isAlertdialog;
    private AlertDialog alertDialog;
    /**
     * Temperature units of the last dynamic range request; each poll compares the zone's units
     * against it and asks for new ranges when they differ.
     */
    public String tempMode;
    /**
     * Reply to turning away mode on. On success, if the first returned zone reports away its panel
     * flag is cleared before changetheUIBasedData merges the list; a null list skips that check
     * and is passed on as is.
     */
    private Handler awayModeOnWebRequestHandlerThermostat = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "SetThermostatAwayMode API Response", "Response Time: " + applicationClass.getCurrentTimeStamp());
            }
            CynebexWebResult<Thermostat> webresult = (CynebexWebResult<Thermostat>) msg.obj;
            List<Thermostat> thermostatsAway = webresult.entities;
            MMLogger.logInfo("iComfort", "Away update result : " + webresult.successful);
            if (webresult.successful) {
                if (thermostatsAway != null) {
                    if (thermostatsAway.get(0).getAwayMode().equals(AWAY_MODE_ON)) {
                        thermostatsAway.get(0).setAwayPanelShown(false);
                    }
                }
                changetheUIBasedData(thermostatsAway);
            }
        }
    };
    /**
     * The off reply clears the current zone's away-panel flag in awayMap.
     */
    private Handler awayModeOffWebRequestHandlerThermostat = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CynebexWebResult<Thermostat> webresult = (CynebexWebResult<Thermostat>) msg.obj;
            List<Thermostat> thermostatsAway = webresult.entities;
            MMLogger.logInfo("iComfort", "Away update result : " + webresult.successful);
            if (webresult.successful) {
                // Recorded before the merge, because changetheUIBasedData reads awayMap to set
                // each zone's panel flag when there are several zones.
                awayMap.put(Integer.parseInt(thermostat.getZoneNumber()), false);
                changetheUIBasedData(thermostatsAway);
            }
        }
    };
    /**
     * Reply to the schedule request sent by setProgramModes: builds the name-to-number map and the
     * program spinner from the schedules; a null or empty list leaves the spinner as it was.
     */
    private Handler webRequestHandlerThermostat = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostatSchedule API Response", "Response Time: " + applicationClass.getCurrentTimeStamp());
            }
            CynebexWebResult<ThermostatSchedule> webresult = (CynebexWebResult<ThermostatSchedule>) msg.obj;
            programModes = webresult.entities;
            if (programModes != null && !programModes.isEmpty()) {
                ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
                programModesMap = thermostatBuilder.getProgramModeHashMap(programModes);
                setUpSpinnerAdapter(thermostatBuilder.getProgramModeNames(programModes), true);
            }
        }
    };
    /**
     * Reply for a schedule chosen in the spinner. Both the success flag and a non-null
     * returnStatus are required; the program info is then written back through setProgramInfo, and
     * otherwise a short server-not-responding toast appears.
     */
    private Handler getProgramInfoWebRequestHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            CynebexWebResult<ThermostatProgramInfo> thermostatProgramInfoResult = (CynebexWebResult<ThermostatProgramInfo>) msg.obj;
            ThermostatProgramInfo thermostatProgramInfo = thermostatProgramInfoResult.entity;
            if (thermostatProgramInfoResult.successful && thermostatProgramInfo.returnStatus != null) {
                setProgramInfo(thermostatProgramInfo, false);
            } else {
                CustomToast.makeText(context, getResources().getString(R.string.server_not_responding), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Reply for the away schedule's program info; under the same success test as the handler
     * above, its set points are passed to callSetAwayMode.
     */
    private Handler getProgramInfoForAwayWebRequestHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostatProgramInfo API Response", "Response Time: " + applicationClass.getCurrentTimeStamp());
            }
            CynebexWebResult<ThermostatProgramInfo> thermostatProgramInfoResult = (CynebexWebResult<ThermostatProgramInfo>) msg.obj;
            ThermostatProgramInfo thermostatProgramInfo = thermostatProgramInfoResult.entity;
            if (thermostatProgramInfoResult.successful && thermostatProgramInfo.returnStatus != null) {
                callSetAwayMode(thermostatProgramInfo);
            } else {
                CustomToast.makeText(context, getResources().getString(R.string.server_not_responding), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Reply to SetThermostatProgramInfo; on success the returned zones are merged and redrawn, and
     * a failure only logs the flag.
     */
    private Handler setProgramInfoWebRequestHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            CynebexWebResult<Thermostat> webresult = (CynebexWebResult<Thermostat>) msg.obj;
            List<Thermostat> thermostats = webresult.entities;
            MMLogger.logInfo("iComfort", "setProgramInfoWebRequestHandler: " + webresult.successful);
            if (webresult.successful) {
                changetheUIBasedData(thermostats);
            }
        }
    };
    /**
     * Polls every 10,000 ms. A round is skipped while any user-started request is queued or
     * running, so a poll reply cannot overwrite a change still on its way to the server; the
     * runnable reposts itself whether or not it polled.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                boolean isTaskRunning = isAnyWebRequestRunning();
                MMLogger.logInfo("iComfort", "In Refresh , isTaskRunning : " + isTaskRunning);
                if (!isTaskRunning) {
                    MMLogger.logInfo("iComfort", "No other tasks is running in background , thus Refreshing... ");
                    refreshUI();
                } else {
                    MMLogger.logInfo("iComfort", "Other tasks are running , thus skipping the refresh");
                }
                // Reposting after the work, rather than on a fixed rate, means the next round
                // starts ten seconds after this one was handled.
                refreshHandler.postDelayed(refreshRunnable, 10000);
            } catch (Exception e) {
                MMLogger.logError(ThermostatZonesActivity.this, "iComfort", "Exception occured in refreshRunnable : ", e);
            }

        }
    };
    /**
     * Reply to the poll. The list is replaced in place, each zone's panel flag is restored from
     * awayMap when there are several zones or from the previous current zone when there is one,
     * and thermostat is pointed at the viewed zone before redrawing.
     */
    private Handler refreshRequestHandlerThermostat = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (applicationClass != null) {

                applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostat API Response", "Response Time: " + applicationClass.getCurrentTimeStamp());
            }
            super.handleMessage(msg);
            CynebexWebResult<Thermostat> webresult = (CynebexWebResult<Thermostat>) msg.obj;
            List<Thermostat> thermostats = webresult.entities;

            if (thermostatList != null) {
                thermostatList.clear();
            } else {
                thermostatList = new ArrayList<Thermostat>();
            }
            thermostatList.addAll(thermostats);

            // Read before thermostat is replaced, because the single-zone branch carries this flag
            // over to the freshly parsed zone object.
            boolean awayFlag = false;
            if (thermostat != null) {
                awayFlag = thermostat.isAwayPanelShown();

            }
            if (thermostatList != null && !thermostatList.isEmpty()) {
                if (thermostatList.size() > 1) {
                    for (int i = 0; i < thermostatList.size(); i++) {
                        thermostatList.get(i).setAwayPanelShown(awayMap.get(i) != null ? awayMap.get(i) : false);
                    }
                    thermostat = thermostatList.get(viewingZone);
                } else {
                    thermostat = thermostatList.get(0);
                    thermostat.setAwayPanelShown(awayFlag);
                }
                // New ranges are fetched only when the units change; for example, tempMode "0" and
                // a reply in "1" requests ranges in "1" and stores "1", so the next poll does not
                // ask again.
                if (!tempMode.equalsIgnoreCase(thermostat.getPrefTemperatureUnits())) {
                    getSpinnerRange(thermostat.getGatewaySN(), thermostat.getPrefTemperatureUnits());
                    tempMode = thermostat.getPrefTemperatureUnits();
                }
                refreshUIData();
            } else {
                // systemNotFoundShown keeps at most one "system not found" notice open at a time; its OK button
                // clears the flag.
                if (!systemNotFoundShown) {
                    systemNotFoundShown = true;
                    showToast(getString(R.string.system_not_found), getString(R.string.no_thermostats_associated), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            systemNotFoundShown = false;
                        }
                    });
                }
            }
        }
    };
    private boolean systemNotFoundShown = false;
    /**
     * Reply to GetBuildings; setUpList decides from the buildings and sysSize whether to fetch
     * systems or open the buildings screen.
     */
    private Handler webRequestBulidingHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "GetBuildings API Response", "Response Time: " + applicationClass.getCurrentTimeStamp());
            }
            super.handleMessage(msg);
            CynebexWebResult<Building> webresult = (CynebexWebResult<Building>) msg.obj;

            setUpList(webresult);
        }
    };

    /**
     * Both branches pass the systems to decideSystemsScreenByLogin, which filters them by the
     * building passed in the intent.
     */
    private Handler systemsWebRequestHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "GetSystems API Response", "Response Time: " + applicationClass.getCurrentTimeStamp());
            }
            if (buildings.size() == 1) {
                decideSystemsScreenByLogin((CynebexWebResult<HvacSystem>) msg.obj);
            } else {
                decideSystemsScreenByLogin((CynebexWebResult<HvacSystem>) msg.obj);
            }
        }
    };

    /**
     * Reply to getZones1; decideZonesScreen starts this activity again with the returned zones.
     */
    private Handler zonesWebRequestHandlerThermostat = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostat API Response", "Response Time: " + applicationClass.getCurrentTimeStamp());
            }
            super.handleMessage(msg);
            decideZonesScreen((CynebexWebResult<Thermostat>) msg.obj);
        }
    };

    /**
     * Order matters here: the intent extras are read before the first requests, and mDrawer,
     * mainpageCircles, awayMap, mainPager and refreshHandler are assigned before
     * decideThePaging(getCount()), which uses them. The requests can be sent before getCount sets
     * thermostat because their replies are handled on the main thread only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A 32-bit window format with dithering is set before the layout is inflated.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.thermostat_zones_paging);
        // The title bar image is decoded once and wrapped as the action bar background; the custom
        // title view set here is filled with the system name by getCount.
        final Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.title_bar);
        final BitmapDrawable actionBarBackground = new BitmapDrawable(getResources(), bMap);
        getSupportActionBar().setBackgroundDrawable(actionBarBackground);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_title);
        applicationClass = (IComfortApplication) getApplication();
        buildingIDS = getIntent().getStringExtra("buildingIDS");
        buildingName = getIntent().getStringExtra("buildingName");
        ioClass = new ThermostatIO();
        // sysSize defaults to 0 when the extra is missing, which makes setUpList open the
        // buildings screen.
        sysSize = getIntent().getIntExtra("sysSize", 0);
        gatewaySerialNumber = getIntent().getStringExtra("gatewaySN");
        tempMode = getIntent().getStringExtra("prefTemp");
        // These three requests are not added to webRequestList, so they never hold back a poll
        // round.
        getSpinnerRange(gatewaySerialNumber, tempMode);
        getTheProgramModes(gatewaySerialNumber);
        showAlertsDialog(gatewaySerialNumber);
        mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
        webRequestList = new ArrayList<CynebexAsyncWebRequestTask>();
        thermostatFrame = (FrameLayout) findViewById(R.id.thermostat_frame);
        initialiseTitleProgressBar();
        manualModes = new ArrayList<String>();
        // Fixed manual mode list in operation code order; an operation code is used directly as
        // its index, as in getSelectedOperationModePositions.
        manualModes.add(0, "off");
        manualModes.add(1, "heat only");
        manualModes.add(2, "cool only");
        manualModes.add(3, "heat or cool");
        operationModeListSize = ThermostatLookupInfoManager.operationModeList.size();
        mainpageCircles = (LinearLayout) findViewById(R.id.ll_dots);
        awayMap = new HashMap<Integer, Boolean>();
        mainPager = (HorizontalPager) findViewById(R.id.mainpager);
        isMultipleZonesAvail = false;
        refreshHandler = new Handler();
        isAlertdialog = false;
        // getCount parses the zones and builds the drawer; decideThePaging then builds one page
        // per zone and leaves page 0 bound.
        decideThePaging(getCount());
        isFromStart = true;

    }

    /**
     * The reply goes to dynamicTempWebRequestHandler; an exception while building or starting the
     * request is logged and no range is applied.
     */
    public void getSpinnerRange(String gatewaySn, String prefTempUnit) {
        try {
            CynebexRequestDynamicTemp request = new CynebexRequestDynamicTemp();
            request.requestType = WebRequestTypeThermostat.GetThermostatDynamicTemp;
            request.gatewaySerialNumber = gatewaySn;
            request.prefTemperatureUnits = prefTempUnit;
            request.requestDelegate = new ThermostatBuilder();
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostatDynamicTemp API Request", "Response Time: " + applicationClass.getCurrentTimeStamp());
            }
            CynebexAsyncWebRequestTask cynebexAsyncWebRequestTask = new CynebexAsyncWebRequestTask(true, context, dynamicTempWebRequestHandler, getProgressBar());
            cynebexAsyncWebRequestTask.execute(request);
        } catch (Exception e) {
            MMLogger.logError(this, "iComfort", "Exception occured in getting the dynamic temp values", e);
        }
    }

    /**
     * Applies the ranges to the bound page's spinners using the current zone: a bad connection
     * sets offMode and an away zone sets awayMode. Unlike initialiseSpinnerHelper, a demo user's
     * bad connection also sets offMode here. A null reply only logs.
     */
    private void dynamicTempWebRequestResponse(ThermostatDynamicTemp webResult) {
        dynamicTemp = webResult;
        if (dynamicTemp != null) {
            boolean offMode = false, awayMode = false;
            if (thermostat.getConnectionStatus().equalsIgnoreCase(CONNECTION_STATUS_BAD)) {
                offMode = true;
            }
            if(thermostat.getAwayMode().equalsIgnoreCase(AWAY_MODE_ON)){
                awayMode = true;
            }
            customSpinnerHelper.getSpinnerRange(thermostat.getGatewaySN(),thermostat.getPrefTemperatureUnits(),thermostat.getProgramScheduleMode(),thermostat.getOperationMode(),
                    getProgressBar(),thermostat.getCoolSetPoint(),thermostat.getHeatSetPoint(), offMode,awayMode ,thermostat.getZoneNumber(),dynamicTemp);
        } else {
            MMLogger.logInfo("ThermostatDynamicTemp", "Failed to get Dynamic Temp values");
        }
    }

    /**
     * Asks for schedules only while none are held, so calls after a successful reply send nothing.
     */
    private void getTheProgramModes(String gatewaySn) {
        if (programModes == null || programModes.isEmpty()) {
            CynebexRequestThermostat request = new CynebexRequestThermostat();
            request.gatewaySerialNumber = gatewaySn;
            request.requestType = WebRequestTypeThermostat.GetThermostatSchedule;
            request.requestDelegate = new ThermostatBuilder();
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostatSchedule API Request", "Request Time: " + applicationClass.getCurrentTimeStamp());
            }
            CynebexAsyncWebRequestTask cynebexAsyncWebRequestTask = new CynebexAsyncWebRequestTask(true, context, getProgramswebRequestHandlerThermostat, getProgressBar());
            cynebexAsyncWebRequestTask.execute(request);
        }
    }

    /**
     * The scroll listener rebinds everything to the page that settled: current zone, spinner
     * helper, view fields and UI, and then records viewingZone. Only a page different from the
     * last settled one is rebound.
     */
    public void decideThePaging(int count) {
        mainPager.setVisibility(View.VISIBLE);
        mainPager.addOnScrollListener(new HorizontalPager.OnScrollListener() {
            @Override
            public void onViewScrollFinished(int currentPage) {
                if (currentPage != mainpreviousPage) {
                    updatePageState(currentPage, mainpageCircles);
                    thermostat = thermostatList.get(currentPage);
                    initialiseSpinnerHelper(mainPager.getChildAt(currentPage));
                    initUIElements(mainPager.getChildAt(currentPage));
                    setUpUI();
                    viewingZone = currentPage;

                }
                mainpreviousPage = currentPage;
            }

            @Override
            public void onScroll(int scrollX) {
            }
        });
        addZonePages(count);
    }

    /**
     * Each zone gets its own inflated page, and the shared view fields and spinner helper are
     * bound to it just long enough to fill its data and, for an away zone, its overlay. After the
     * loop they are rebound to page 0 and setUpUI runs there, so other pages get their spinner
     * modes when the user scrolls to them. For three zones, pages 0 to 2 are filled and page 0
     * stays bound.
     */
    private void addZonePages(int count) {
        for (int i = 0; i < count; i++) {
            View view = getLayoutInflater().inflate(R.layout.thermostat_pagination, null);
            mainPager.addView(view);
            thermostat = thermostatList.get(i);
            initialiseSpinnerHelper(mainPager.getChildAt(i));
            initUIElements(mainPager.getChildAt(i));
            setupThermostatUIData();
            if (thermostat.getAwayMode().equalsIgnoreCase(AWAY_MODE_ON)) {
                handleAwayMode();
            }
        }
        thermostat = thermostatList.get(0);
        initialiseSpinnerHelper(mainPager.getChildAt(0));
        initUIElements(mainPager.getChildAt(0));
        setUpUI();
        setPageCircles(count, mainpageCircles);
    }

    /**
     * Reads the system name and gateway from the intent, saves them through
     * IcomfortPreferencesManager and parses the zone JSON. A non-empty list means several zones:
     * the drawer is shown with two inner pages above four zones (six zones give two) or one
     * otherwise. If parsing as a list fails or yields nothing, the JSON is read as one zone with
     * away forced off, the drawer is hidden and 1 is returned; either way the list is written
     * through ioClass.
     */
    private int getCount() {
        gatewaySerialNumber = getIntent().getStringExtra("gatewaySN");
        systemName = getIntent().getStringExtra("systemName");
        IcomfortPreferencesManager.storeGatewaySno(this, gatewaySerialNumber);
        IcomfortPreferencesManager.storeSystemName(this, systemName);
        String json = getIntent().getStringExtra(THERMOSTAT_JSON);
        // A parse failure leaves thermostatList unset, so the single-zone path below reads the
        // same JSON as one zone instead.
        try {
            thermostatList = new ThermostatBuilder().getThermostatListFromJson(json);
        } catch (Exception e) {
        }

        if (thermostatList != null && thermostatList.size() > 0) {
            isMultipleZonesAvail = true;
            thermostat = thermostatList.get(0);
            mDrawer.setVisibility(View.VISIBLE);
            addPagesToCurtain((thermostatList.size() > 4) ? 2 : 1, thermostatList);
            setTitleBarText(systemName, true);
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar)).setText(systemName + "'s Zones");
            ioClass.overwriteThermostatsList(ThermostatZonesActivity.this, thermostatList);
            return thermostatList.size();
        } else {
            isMultipleZonesAvail = false;
            thermostatList = new ArrayList<Thermostat>();
            mDrawer.setVisibility(View.GONE);
            thermostat = new ThermostatBuilder().getThermostatFromJson(json);
            thermostat.awayMode = AWAY_MODE_OFF;
            // Demo users' single zone gets zone number "0", a value that setProgramModes,
            // setupAwayUIData and callSetAwayMode check for.
            if (applicationClass.isDemoUser()) {
                thermostat.setZoneNumber("0");
            }

            thermostatList.add(thermostat);
            setTitleBarText(systemName, false);
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar)).setText(systemName);
            ioClass.overwriteThermostatsList(ThermostatZonesActivity.this, thermostatList);
            return 1;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Stops polling and unregisters the network receiver while hidden; alertDialog is dropped so
     * the next existence check builds a fresh dialog instead of cancelling an old one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            isActivityShown = false;
            alertDialog = null;
            stopRefreshHandler();
            if (networkIntentFilter != null) {
                unregisterReceiver(networkStateReceiver);
                networkIntentFilter = null;
            }
        } catch (Exception e) {
            MMLogger.logError(this, "iComfort", "Exception occured in onPause", e);
        }
    }


    /**
     * Besides stopping polling and the receiver, clears the shared operation mode lookups and the
     * global notice flag so the next screen starts from an empty state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            cancelRefreshTask();
            stopRefreshHandler();
            if (networkIntentFilter != null) {
                unregisterReceiver(networkStateReceiver);
                networkIntentFilter = null;
            }


            ThermostatLookupInfoManager.operationMode.clear();
            ThermostatLookupInfoManager.operationModeList.clear();

            MMPrefs.isAlertshown = false;
        } catch (Exception e) {
            MMLogger.logError(this, "iComfort", "Exception occured in onDestroy", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MMLogger.logInfo("Back Pressed", "Back");
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void startSystemListsActivity() {
        Intent intent = new Intent(context, SystemsListActivity.class);
        startActivity(intent);
        finish();
    }

    private void startBuildingsActivity() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), BuildingsListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The thermostat menu needs a program or operation mode on screen; before the spinner has a
     * selection the base menu is used, and setUpSpinnerAdapter calls invalidateOptionsMenu so this
     * runs again once it has one.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = new MenuInflater(this);

        if (programModeSpinner.getSelectedItem() != null) {
            menuInflater.inflate(R.menu.thermostat_activity_options_menu, menu);
        } else {
            menuInflater.inflate(R.menu.base_activity_options_menu, menu);
        }

        return true;
    }

    /**
     * The help item logs its event only when no overlay or drawer is open and the set points are
     * known, but startHelpActivity is called either way and checks the spinner selection itself.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.options_settings) {
            handled = true;
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.navigation_event_action), "Starting Settings Activity", "UserId: " + getUserName() + "Time: " + applicationClass.getCurrentTimeStamp());
            }

            startSettingsActivity();
        } else if (item.getItemId() == R.id.options_help) {
            handled = true;
            if (!isOfflinePanelShown && !mDrawer.isOpened() && helpScreenNullChecker()) {
                if (applicationClass != null) {
                    applicationClass.trackEvent(getString(R.string.navigation_event_action), "Starting Help Activity", "UserId: " + getUserName() + "Time: " + applicationClass.getCurrentTimeStamp());
                }
            }
            startHelpActivity();

        } else if (item.getItemId() == R.id.options_logout) {
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.logout_event), "Logging Out", "UserId: " + getUserName() + "Time: " + applicationClass.getCurrentTimeStamp());
            }
            logoutSession();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);

        }

        return handled;
    }

    /**
     * Preferred units "1" mean Celsius; any other value, compared ignoring case, means not
     * Celsius.
     */
    private boolean isInCelsius() {
        return tempMode.equalsIgnoreCase("1");
    }

    /**
     * True only when the zone's units are known, both zone set points and both spinner values are
     * non-zero, and both spinners are bound.
     */
    private boolean helpScreenNullChecker() {
        return (thermostat.getPrefTemperatureUnits() != null && thermostat.getHeatSetPoint() != 0.0 && thermostat.getCoolSetPoint() != 0.0 && customSpinnerHelper.heatToSpinner != null && customSpinnerHelper.coolToSpinner != null) && (customSpinnerHelper != null && customSpinnerHelper.getHeatSpinnerValue() != 0.0 && customSpinnerHelper.getCoolSpinnerValue() != 0.0);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Each child of the dot container is a small layout whose first child is the dot image; only
     * the child at cPage gets the active image, every other one the inactive image.
     */
    public void updatePageState(int cPage, LinearLayout pageCircles) {
        for (int i = 0; i < pageCircles.getChildCount(); i++) {
            ImageView imageView = (ImageView) (((LinearLayout) pageCircles.getChildAt(i)).getChildAt(0));
            if (i == cPage)
                imageView.setImageResource(R.drawable.page_circle_active);
            else
                imageView.setImageResource(R.drawable.page_circle_inactive);
        }
    }

    /**
     * Dots are rebuilt from scratch with the first one active; with a single page the row is made
     * INVISIBLE, which keeps its space in the layout.
     */
    public void setPageCircles(int pageCount, LinearLayout pageCircles) {
        pageCircles.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            View view = getLayoutInflater().inflate(R.layout.layout_circle, null);
            ((ImageView) view.findViewById(R.id.page_circle)).setImageResource(R.drawable.page_circle_inactive);
            pageCircles.addView(view);
        }
        updatePageState(0, pageCircles);
        if (pageCount > 1)
            pageCircles.setVisibility(View.VISIBLE);
        else
            pageCircles.setVisibility(View.INVISIBLE);
    }

    /**
     * With two pages, the drawer content is replaced by an inflated layout that holds the inner
     * pager; its first page carries rows for zones 1 to 4 and its second rows 5 to 8. With one
     * page, rows 1 to 4 are looked up in the activity layout itself. Every row's frame routes taps
     * to onClick, which opens that zone's page.
     */
    public void addPagesToCurtain(int slidingPages, final List<Thermostat> tList) {

        if (slidingPages == 2) {
            contentLayout = (LinearLayout) findViewById(R.id.content);
            contentLayout.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            contentLayout.addView(inflater.inflate(R.layout.layout_offer_alert, null));
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(layoutParams);
            pageCircles = (LinearLayout) findViewById(R.id.zones_ll_dots);
            pager_layout = (LinearLayout) findViewById(R.id.pager_layout);
            pager = (HorizontalPager) findViewById(R.id.pager);
            // Keeps the drawer's dots in step with the inner pager, redrawing them only when the
            // settled page changes.
            pager.addOnScrollListener(new HorizontalPager.OnScrollListener() {
                @Override
                public void onViewScrollFinished(int currentPage) {
                    if (currentPage != previousPage)
                        updatePageState(currentPage, pageCircles);
                    previousPage = currentPage;
                }

                @Override
                public void onScroll(int scrollX) {
                }
            });
            for (int i = 0; i < slidingPages; i++) {
                if (i == 0) {
                    View view = getLayoutInflater().inflate(R.layout.slider_page_content, null);

                    LLayoutZone1 = (LinearLayout) view.findViewById(R.id.LL_Zone1_main_layout);
                    frameLayoutZone1 = (FrameLayout) view.findViewById(R.id.FL_zone1_curtain);
                    frameLayoutZone1.setOnClickListener(this);
                    zone1coolPoint = (TextView) view.findViewById(R.id.zone1_cool_pnt);
                    zone1heatPoint = (TextView) view.findViewById(R.id.zone1_heat_pnt);
                    zone1indoorTemp = (TextView) view.findViewById(R.id.zone1_indoor_temp);
                    zone1indoorTempCelcius = (TextView) view.findViewById(R.id.zone1_indoor_temp_celcius);
                    zone1Name = (TextView) view.findViewById(R.id.zone1_tv_name);
                    zone1Away = (ImageView) view.findViewById(R.id.zone1_away_img);

                    LLayoutZone2 = (LinearLayout) view.findViewById(R.id.LL_Zone2_main_layout);
                    frameLayoutZone2 = (FrameLayout) view.findViewById(R.id.FL_zone2_curtain);
                    frameLayoutZone2.setOnClickListener(this);
                    zone2coolPoint = (TextView) view.findViewById(R.id.zone2_cool_pnt);
                    zone2heatPoint = (TextView) view.findViewById(R.id.zone2_heat_pnt);
                    zone2indoorTemp = (TextView) view.findViewById(R.id.zone2_indoor_temp);
                    zone2indoorTempCelcius = (TextView) view.findViewById(R.id.zone2_indoor_temp_celcius);
                    zone2Name = (TextView) view.findViewById(R.id.zone2_tv_name);
                    zone2Away = (ImageView) view.findViewById(R.id.zone2_away_img);


                    LLayoutZone3 = (LinearLayout) view.findViewById(R.id.LL_Zone3_main_layout);
                    frameLayoutZone3 = (FrameLayout) view.findViewById(R.id.FL_zone3_curtain);
                    frameLayoutZone3.setOnClickListener(this);
                    zone3coolPoint = (TextView) view.findViewById(R.id.zone3_cool_pnt);
                    zone3heatPoint = (TextView) view.findViewById(R.id.zone3_heat_pnt);
                    zone3indoorTemp = (TextView) view.findViewById(R.id.zone3_indoor_temp);
                    zone3indoorTempCelcius = (TextView) view.findViewById(R.id.zone3_indoor_temp_celcius);
                    zone3Name = (TextView) view.findViewById(R.id.zone3_tv_name);
                    zone3Away = (ImageView) view.findViewById(R.id.zone3_away_img);


                    LLayoutZone4 = (LinearLayout) view.findViewById(R.id.LL_Zone4_main_layout);
                    frameLayoutZone4 = (FrameLayout) view.findViewById(R.id.FL_zone4_curtain);
                    frameLayoutZone4.setOnClickListener(this);
                    zone4coolPoint = (TextView) view.findViewById(R.id.zone4_cool_pnt);
                    zone4heatPoint = (TextView) view.findViewById(R.id.zone4_heat_pnt);
                    zone4indoorTemp = (TextView) view.findViewById(R.id.zone4_indoor_temp);
                    zone4indoorTempCelcius = (TextView) view.findViewById(R.id.zone4_indoor_temp_celcius);
                    zone4Name = (TextView) view.findViewById(R.id.zone4_tv_name);
                    zone4Away = (ImageView) view.findViewById(R.id.zone4_away_img);

                    pager.addView(view);
                } else if (i == 1) {
                    View view = getLayoutInflater().inflate(R.layout.slider_page_content2, null);

                    LLayoutZone5 = (LinearLayout) view.findViewById(R.id.LL_Zone5_main_layout);
                    frameLayoutZone5 = (FrameLayout) view.findViewById(R.id.FL_zone5_curtain);
                    frameLayoutZone5.setOnClickListener(this);
                    zone5coolPoint = (TextView) view.findViewById(R.id.zone5_cool_pnt);
                    zone5heatPoint = (TextView) view.findViewById(R.id.zone5_heat_pnt);
                    zone5indoorTemp = (TextView) view.findViewById(R.id.zone5_indoor_temp);
                    zone5indoorTempCelcius = (TextView) view.findViewById(R.id.zone5_indoor_temp_celcius);
                    zone5Name = (TextView) view.findViewById(R.id.zone5_tv_name);
                    zone5Away = (ImageView) view.findViewById(R.id.zone5_away_img);


                    LLayoutZone6 = (LinearLayout) view.findViewById(R.id.LL_Zone6_main_layout);
                    // Only the zone 6 row starts hidden here; addValuesToViews shows it when a
                    // sixth zone exists.
                    LLayoutZone6.setVisibility(View.GONE);
                    frameLayoutZone6 = (FrameLayout) view.findViewById(R.id.FL_zone6_curtain);
                    frameLayoutZone6.setOnClickListener(this);
                    zone6coolPoint = (TextView) view.findViewById(R.id.zone6_cool_pnt);
                    zone6heatPoint = (TextView) view.findViewById(R.id.zone6_heat_pnt);
                    zone6indoorTemp = (TextView) view.findViewById(R.id.zone6_indoor_temp);
                    zone6indoorTempCelcius = (TextView) view.findViewById(R.id.zone6_indoor_temp_celcius);
                    zone6Name = (TextView) view.findViewById(R.id.zone6_tv_name);
                    zone6Away = (ImageView) view.findViewById(R.id.zone6_away_img);


                    LLayoutZone7 = (LinearLayout) view.findViewById(R.id.LL_Zone7_main_layout);
                    frameLayoutZone7 = (FrameLayout) view.findViewById(R.id.FL_zone7_curtain);
                    frameLayoutZone7.setOnClickListener(this);
                    zone7coolPoint = (TextView) view.findViewById(R.id.zone7_cool_pnt);
                    zone7heatPoint = (TextView) view.findViewById(R.id.zone7_heat_pnt);
                    zone7indoorTemp = (TextView) view.findViewById(R.id.zone7_indoor_temp);
                    zone7indoorTempCelcius = (TextView) view.findViewById(R.id.zone7_indoor_temp_celcius);
                    zone7Name = (TextView) view.findViewById(R.id.zone7_tv_name);
                    zone7Away = (ImageView) view.findViewById(R.id.zone7_away_img);


                    LLayoutZone8 = (LinearLayout) view.findViewById(R.id.LL_Zone8_main_layout);
                    frameLayoutZone8 = (FrameLayout) view.findViewById(R.id.FL_zone8_curtain);
                    frameLayoutZone8.setOnClickListener(this);
                    zone8coolPoint = (TextView) view.findViewById(R.id.zone8_cool_pnt);
                    zone8heatPoint = (TextView) view.findViewById(R.id.zone8_heat_pnt);
                    zone8indoorTemp = (TextView) view.findViewById(R.id.zone8_indoor_temp);
                    zone8indoorTempCelcius = (TextView) view.findViewById(R.id.zone8_indoor_temp_celcius);
                    zone8Name = (TextView) view.findViewById(R.id.zone8_tv_name);
                    zone8Away = (ImageView) view.findViewById(R.id.zone8_away_img);

                    pager.addView(view);
                }
            }
        } else if (slidingPages == 1) {
            // In the one-page layout, the rows for zones 1 and 2 get no outer layout reference,
            // and addValuesToViews never changes their visibility.
            frameLayoutZone1 = (FrameLayout) findViewById(R.id.FL_zone1_curtain);
            frameLayoutZone1.setOnClickListener(this);
            zone1coolPoint = (TextView) findViewById(R.id.zone1_cool_pnt);
            zone1heatPoint = (TextView) findViewById(R.id.zone1_heat_pnt);
            zone1indoorTemp = (TextView) findViewById(R.id.zone1_indoor_temp);
            zone1indoorTempCelcius = (TextView) findViewById(R.id.zone1_indoor_temp_celcius);
            zone1Name = (TextView) findViewById(R.id.zone1_tv_name);
            zone1Away = (ImageView) findViewById(R.id.zone1_away_img);

            frameLayoutZone2 = (FrameLayout) findViewById(R.id.FL_zone2_curtain);
            frameLayoutZone2.setOnClickListener(this);
            zone2coolPoint = (TextView) findViewById(R.id.zone2_cool_pnt);
            zone2heatPoint = (TextView) findViewById(R.id.zone2_heat_pnt);
            zone2indoorTemp = (TextView) findViewById(R.id.zone2_indoor_temp);
            zone2indoorTempCelcius = (TextView) findViewById(R.id.zone2_indoor_temp_celcius);
            zone2Name = (TextView) findViewById(R.id.zone2_tv_name);
            zone2Away = (ImageView) findViewById(R.id.zone2_away_img);


            LLayoutZone3 = (LinearLayout) findViewById(R.id.LL_Zone3_main_layout);
            frameLayoutZone3 = (FrameLayout) findViewById(R.id.FL_zone3_curtain);
            frameLayoutZone3.setOnClickListener(this);
            zone3coolPoint = (TextView) findViewById(R.id.zone3_cool_pnt);
            zone3heatPoint = (TextView) findViewById(R.id.zone3_heat_pnt);
            zone3indoorTemp = (TextView) findViewById(R.id.zone3_indoor_temp);
            zone3indoorTempCelcius = (TextView) findViewById(R.id.zone3_indoor_temp_celcius);
            zone3Name = (TextView) findViewById(R.id.zone3_tv_name);
            zone3Away = (ImageView) findViewById(R.id.zone3_away_img);


            LLayoutZone4 = (LinearLayout) findViewById(R.id.LL_Zone4_main_layout);
            frameLayoutZone4 = (FrameLayout) findViewById(R.id.FL_zone4_curtain);
            frameLayoutZone4.setOnClickListener(this);
            zone4coolPoint = (TextView) findViewById(R.id.zone4_cool_pnt);
            zone4heatPoint = (TextView) findViewById(R.id.zone4_heat_pnt);
            zone4indoorTemp = (TextView) findViewById(R.id.zone4_indoor_temp);
            zone4indoorTempCelcius = (TextView) findViewById(R.id.zone4_indoor_temp_celcius);
            zone4Name = (TextView) findViewById(R.id.zone4_tv_name);
            zone4Away = (ImageView) findViewById(R.id.zone4_away_img);
        }
        // Values are filled after every row is bound; dots are only built for the two-page drawer.
        addValuesToViews(tList);
        if (slidingPages > 1)
            setPageCircles(slidingPages, pageCircles);
    }

    /**
     * Row i+1 shows zone i: set points formatted by showDecimalForSetPoints, indoor temperature,
     * name and away icon. Which set points show comes from setVisibilyForCurtainSetPoints, with 3
     * for a program schedule or the operation code otherwise. Rows 1 to 4 force both set points in
     * away mode and set the half-degree marker; rows 5 to 8 only show the away icon. A
     * NullPointerException, such as from a row whose views were never bound, is logged and that
     * row skipped.
     */
    private void addValuesToViews(List<Thermostat> tList) {
        for (int i = 0; i < tList.size(); i++) {
            switch (i) {
                case 0:
                    try {
                        zone1coolPoint.setText(showDecimalForSetPoints(tList.get(i).getCoolSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone1heatPoint.setText(showDecimalForSetPoints(tList.get(i).getHeatSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone1indoorTemp.setText(formatIndoorTemp(tList.get(i).getIndoorTemperature()));
                        zone1Name.setText("" + tList.get(i).getZoneName());
                        // For example, schedule mode "1" passes 3 and shows both set points, while
                        // manual mode with operation code "2" shows only the cool set point.
                        setVisibilyForCurtainSetPoints(tList.get(i).getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE) ? 3 : Integer.parseInt(tList.get(i).getOperationMode()), zone1coolPoint, zone1heatPoint);
                        // The away field is parsed as an int, so a non-numeric value throws
                        // NumberFormatException, which this catch does not take.
                        if (Integer.parseInt(tList.get(i).getAwayMode()) == 1) {
                            zone1Away.setVisibility(View.VISIBLE);
                            setVisibilyForCurtainSetPoints(3, zone1coolPoint, zone1heatPoint);
                        } else
                            zone1Away.setVisibility(View.INVISIBLE);
                        showCelsiusPointonDashBoard(zone1indoorTempCelcius,tList.get(i));

                    } catch (NullPointerException e) {
                        Log.e("zone1coolPoint", e.toString());

                    }
                    break;
                case 1:
                    try {
                        zone2coolPoint.setText(showDecimalForSetPoints(tList.get(i).getCoolSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone2heatPoint.setText(showDecimalForSetPoints(tList.get(i).getHeatSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone2indoorTemp.setText(formatIndoorTemp(tList.get(i).getIndoorTemperature()));
                        zone2Name.setText("" + tList.get(i).getZoneName());
                        setVisibilyForCurtainSetPoints(tList.get(i).getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE) ? 3 : Integer.parseInt(tList.get(i).getOperationMode()), zone2coolPoint, zone2heatPoint);
                        if (Integer.parseInt(tList.get(i).getAwayMode()) == 1) {
                            zone2Away.setVisibility(View.VISIBLE);
                            setVisibilyForCurtainSetPoints(3, zone2coolPoint, zone2heatPoint);
                        } else
                            zone2Away.setVisibility(View.INVISIBLE);
                        showCelsiusPointonDashBoard(zone2indoorTempCelcius,tList.get(i));
                        break;
                    } catch (NullPointerException e) {
                        Log.e("zone1coolPoint", e.toString());
                    }
                    // on failure this falls through to the next zone
                case 2:
                    try {
                        zone3coolPoint.setText(showDecimalForSetPoints(tList.get(i).getCoolSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone3heatPoint.setText(showDecimalForSetPoints(tList.get(i).getHeatSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone3indoorTemp.setText(formatIndoorTemp(tList.get(i).getIndoorTemperature()));
                        zone3Name.setText("" + tList.get(i).getZoneName());
                        LLayoutZone3.setVisibility(View.VISIBLE);
                        setVisibilyForCurtainSetPoints(tList.get(i).getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE) ? 3 : Integer.parseInt(tList.get(i).getOperationMode()), zone3coolPoint, zone3heatPoint);
                        if (Integer.parseInt(tList.get(i).getAwayMode()) == 1) {
                            zone3Away.setVisibility(View.VISIBLE);
                            setVisibilyForCurtainSetPoints(3, zone3coolPoint, zone3heatPoint);
                        } else
                            zone3Away.setVisibility(View.INVISIBLE);

                        showCelsiusPointonDashBoard(zone3indoorTempCelcius,tList.get(i));


                    } catch (NullPointerException e) {
                        Log.e("zone1coolPoint", e.toString());
                    }
                    break;
                case 3:
                    try {
                        zone4coolPoint.setText(showDecimalForSetPoints(tList.get(i).getCoolSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone4heatPoint.setText(showDecimalForSetPoints(tList.get(i).getHeatSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone4indoorTemp.setText(formatIndoorTemp(tList.get(i).getIndoorTemperature()));
                        zone4Name.setText("" + tList.get(i).getZoneName());
                        LLayoutZone4.setVisibility(View.VISIBLE);
                        setVisibilyForCurtainSetPoints(tList.get(i).getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE) ? 3 : Integer.parseInt(tList.get(i).getOperationMode()), zone4coolPoint, zone4heatPoint);
                        if (Integer.parseInt(tList.get(i).getAwayMode()) == 1) {
                            zone4Away.setVisibility(View.VISIBLE);
                            setVisibilyForCurtainSetPoints(3, zone4coolPoint, zone4heatPoint);
                        } else
                            zone4Away.setVisibility(View.INVISIBLE);
                        showCelsiusPointonDashBoard(zone4indoorTempCelcius,tList.get(i));


                    } catch (NullPointerException e) {
                        Log.e("zone1coolPoint", e.toString());
                    }
                    break;
                case 4:
                    try {
                        zone5coolPoint.setText(showDecimalForSetPoints(tList.get(i).getCoolSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone5heatPoint.setText(showDecimalForSetPoints(tList.get(i).getHeatSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone5indoorTemp.setText(formatIndoorTemp(tList.get(i).getIndoorTemperature()));
                        zone5Name.setText("" + tList.get(i).getZoneName());
                        LLayoutZone5.setVisibility(View.VISIBLE);
                        if (Integer.parseInt(tList.get(i).getAwayMode()) == 1) {
                            zone5Away.setVisibility(View.VISIBLE);
                        }
                        setVisibilyForCurtainSetPoints(tList.get(i).getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE) ? 3 : Integer.parseInt(tList.get(i).getOperationMode()), zone5coolPoint, zone5heatPoint);
                    } catch (NullPointerException e) {
                        Log.e("zone1coolPoint", e.toString());
                    }
                    break;
                case 5:
                    try {
                        zone6coolPoint.setText(showDecimalForSetPoints(tList.get(i).getCoolSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone6heatPoint.setText(showDecimalForSetPoints(tList.get(i).getHeatSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone6indoorTemp.setText(formatIndoorTemp(tList.get(i).getIndoorTemperature()));
                        zone6Name.setText("" + tList.get(i).getZoneName());
                        LLayoutZone6.setVisibility(View.VISIBLE);
                        if (Integer.parseInt(tList.get(i).getAwayMode()) == 1) {
                            zone6Away.setVisibility(View.VISIBLE);
                        }
                        setVisibilyForCurtainSetPoints(tList.get(i).getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE) ? 3 : Integer.parseInt(tList.get(i).getOperationMode()), zone6coolPoint, zone6heatPoint);
                    } catch (NullPointerException e) {
                        Log.e("zone1coolPoint", e.toString());
                    }
                    break;
                case 6:
                    try {
                        zone7coolPoint.setText(showDecimalForSetPoints(tList.get(i).getCoolSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone7heatPoint.setText(showDecimalForSetPoints(tList.get(i).getHeatSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone7indoorTemp.setText(formatIndoorTemp(tList.get(i).getIndoorTemperature()));
                        zone7Name.setText("" + tList.get(i).getZoneName());
                        LLayoutZone7.setVisibility(View.VISIBLE);
                        if (Integer.parseInt(tList.get(i).getAwayMode()) == 1) {
                            zone7Away.setVisibility(View.VISIBLE);
                        }
                        setVisibilyForCurtainSetPoints(tList.get(i).getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE) ? 3 : Integer.parseInt(tList.get(i).getOperationMode()), zone7coolPoint, zone7heatPoint);
                        break;
                    } catch (NullPointerException e) {
                        Log.e("zone1coolPoint", e.toString());
                    }
                    // on failure this falls through to the next zone
                case 7:
                    try {
                        zone8coolPoint.setText(showDecimalForSetPoints(tList.get(i).getCoolSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone8heatPoint.setText(showDecimalForSetPoints(tList.get(i).getHeatSetPoint(),tList.get(i).getPrefTemperatureUnits ()));
                        zone8indoorTemp.setText(formatIndoorTemp(tList.get(i).getIndoorTemperature()));
                        zone8Name.setText("" + tList.get(i).getZoneName());
                        LLayoutZone8.setVisibility(View.VISIBLE);
                        if (Integer.parseInt(tList.get(i).getAwayMode()) == 1) {
                            zone8Away.setVisibility(View.VISIBLE);
                        }
                        setVisibilyForCurtainSetPoints(tList.get(i).getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE) ? 3 : Integer.parseInt(tList.get(i).getOperationMode()), zone8coolPoint, zone8heatPoint);
                    } catch (NullPointerException e) {
                        Log.e("zone1coolPoint", e.toString());
                    }
                    break;
            }
        }
    }

    /**
     * Codes: 0 hides both, 1 and 4 show heat only, 2 shows cool only, 3 shows both, and any other
     * code leaves visibility unchanged. Then, for any non-zero code, when the lookup list has two
     * or fewer modes the result is overridden by what the system offers: a "heat only" entry shows
     * just heat, otherwise a "cool only" entry shows just cool, and with neither both are hidden.
     * For example, ["off", "cool only"] with code 3 shows only cool.
     */
    private void setVisibilyForCurtainSetPoints(int mode, View coolView, View heatView) {
        switch (mode) {
            case 0:
                coolView.setVisibility(View.INVISIBLE);
                heatView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                coolView.setVisibility(View.INVISIBLE);
                heatView.setVisibility(View.VISIBLE);
                break;
            case 2:
                coolView.setVisibility(View.VISIBLE);
                heatView.setVisibility(View.INVISIBLE);
                break;
            case 3:
                coolView.setVisibility(View.VISIBLE);
                heatView.setVisibility(View.VISIBLE);
                break;
            case 4:
                coolView.setVisibility(View.INVISIBLE);
                heatView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        if (ThermostatLookupInfoManager.operationModeList.size() <= 2 && mode != 0) {
            String value;
            boolean coolFlag = false ,heatFlag = false;
            for (int i = 0; i < ThermostatLookupInfoManager.operationModeList.size(); i++) {
                value = ThermostatLookupInfoManager.operationModeList.get(i);
                if (value.equalsIgnoreCase("heat only")) {
                    heatFlag = true;
                } else if (value.equalsIgnoreCase("cool only")) {
                    coolFlag = true;
                }
            }
            coolView.setVisibility(View.INVISIBLE);
            heatView.setVisibility(View.INVISIBLE);
            if(heatFlag){
                coolView.setVisibility(View.INVISIBLE);
                heatView.setVisibility(View.VISIBLE);
            }else if(coolFlag){
                coolView.setVisibility(View.VISIBLE);
                heatView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Connectivity changes are watched while the activity is resumed. Loss of connection shows the
     * no-internet notice and stops polling; regaining one restarts polling unless the user is a
     * demo user.
     */
    private void setUpNetworkListener() {
        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                MMLogger.logInfo("iComfort", "Network Listener  : Network Type Changed : type : " + !noConnectivity);
                if (noConnectivity) {
                    if (applicationClass != null) {
                        applicationClass.trackEvent(getString(R.string.connectivity_event_action), "Network Disconnected", "No Internet Connection");
                    }
                    showToast(R.string.no_internet_title, R.string.no_internet_connection);
                    stopRefreshHandler();
                } else {
                    if (applicationClass != null) {
                        applicationClass.trackEvent(getString(R.string.connectivity_event_action), "Network Connected", "Got Network Connection Again");
                    }
                    if (!applicationClass.isDemoUser()) {
                        startRefreshHandler();
                    }
                }

            }
        };
        // The connectivity broadcast is sticky, so the receiver can run right after registering;
        // startRefreshHandler's running flag keeps that from posting a second poll.
        networkIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, networkIntentFilter);
    }

    /**
     * MMPrefs.isAlertshown is global, so at most one notice from this method is open across
     * screens until okListner clears it. If the window is already gone, BadTokenException resets
     * the flag so later notices are not blocked.
     */
    private void showToast(int titleId, int messageID) {
        try {
            if (!MMPrefs.isAlertshown && this.context != null) {

                MMPrefs.isAlertshown = true;
                CustomToast.makeText(context,context.getText(titleId), context.getText(messageID), okListner).show();
            }
        } catch (WindowManager.BadTokenException e) {
            Log.e("BadTokenException", "=====>" + e.getMessage());
            MMPrefs.isAlertshown = false;
        }
    }

    /**
     * Builds a new spinner helper bound to the given page; a NullPointerException from a page
     * without spinners is swallowed and the helper stays partly set up. offMode follows a bad
     * connection except for demo users, awayMode follows the away field, and ranges are applied
     * only when dynamicTemp has arrived. Returns the same view.
     */
    private View initialiseSpinnerHelper(View v) {
        try {
            customSpinnerHelper = new CustomSpinnerHelper();
            customSpinnerHelper.coolToSpinner = (CustomSpinnerView) v.findViewById(R.id.cool_to_spinner);
            customSpinnerHelper.heatToSpinner = (CustomSpinnerView) v.findViewById(R.id.heat_to_spinner);
            customSpinnerHelper.coolToText = (TextView) v.findViewById(R.id.cool_to);
            customSpinnerHelper.heatToText = (TextView) v.findViewById(R.id.heat_to);
            customSpinnerHelper.tempMode = thermostat.getPrefTemperatureUnits();
            customSpinnerHelper.customSpinnerScrollListener = this;
            customSpinnerHelper.context = this.getApplicationContext();
            customSpinnerHelper.setUp();
        } catch (NullPointerException e) {
            //Swallow the exception
        }
        boolean offMode = false, awayMode = false;
        if (thermostat.getConnectionStatus().equalsIgnoreCase(CONNECTION_STATUS_BAD)) {
            if (applicationClass.isDemoUser()) {
                offMode = false;
            } else {
                offMode = true;

            }
        }
        if(thermostat.getAwayMode().equalsIgnoreCase(AWAY_MODE_ON)){
            awayMode = true;
        }
        if (dynamicTemp != null) {
            customSpinnerHelper.getSpinnerRange(thermostat.getGatewaySN(), thermostat.getPrefTemperatureUnits(), thermostat.getProgramScheduleMode(), thermostat.getOperationMode(), getProgressBar(), thermostat.getCoolSetPoint(), thermostat.getHeatSetPoint(), offMode, awayMode, thermostat.getZoneNumber(), dynamicTemp);
        }
        return v;
    }

    /**
     * Sends the current zone and the whole list as JSON and waits for a result; isAlertdialog
     * makes the coming onResume skip the alerts request. Nothing starts if the current zone cannot
     * be serialized.
     */
    private void startSettingsActivity() {
        isAlertdialog = true;
        Intent intent = new Intent(this, SettingsActivity.class);
        ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
        String thermostatsJSON = thermostatBuilder.getJSONFromThermostat(thermostat);
        String fullList = thermostatBuilder.getJSONFromThermostatList(thermostatList);
        if (thermostatsJSON != null) {
            intent.putExtra(THERMOSTAT_JSON, thermostatsJSON);
            intent.putExtra(THERMOSTATS_LIST_JSON, fullList);
            MMLogger.logInfo("ThermostatActivty AWAY_MODE Before Settings", thermostat.getAwayMode());
            startActivityForResult(intent, settingsActivityRequestCode);
        }
    }

    /**
     * Merges the zone list returned by settings, notes a help request for the next setUpUI, and,
     * if settings reported a change while the zone is away, removes the away overlay.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == settingsActivityRequestCode) {
            String json = data.getStringExtra(THERMOSTAT_JSON);
            List<Thermostat> thermostatFromSettings = new ThermostatBuilder().getThermostatListFromJson(json);
            if (thermostatFromSettings != null && thermostatFromSettings.size() > 0) {
                changetheUIBasedData(thermostatFromSettings);
            }

            if (data.getBooleanExtra(SETTINGS_NEED_HELP, false)) {
                isInHelpMode = true;
            }

            if (IcomfortPreferencesManager.isThermostatUpdatedInSettings(this)) {
                if (thermostat.getAwayMode().equalsIgnoreCase(AWAY_MODE_ON)) {
                    getOutOfAwayMode();
                }
            }
        }
    }

    /**
     * Registers the network receiver, starts polling for non-demo users, and asks for alerts
     * except on the first resume after onCreate or after returning from a screen that set
     * isAlertdialog; both flags are then cleared for the next resume.
     */
    @Override

    protected void onResume() {
        super.onResume();
        try {
            isActivityShown = true;
            alertDialog = null;
            setUpNetworkListener();
            if (!applicationClass.isDemoUser()) {
                startRefreshHandler();
            }
            if (!isAlertdialog && !isFromStart) {
                showAlertsDialog(gatewaySerialNumber);
            }
            isAlertdialog = false;
            isFromStart = false;
        } catch (Exception e) {
            MMLogger.logError(this, "iComfort", "Exception occured in onResume ", e);
        }
    }

    /**
     * The first poll runs 10,000 ms after starting, not immediately.
     */
    private void startRefreshHandler() {
        if (refreshHandler != null && !isRefreshHandlerRunning) {
            refreshHandler.postDelayed(refreshRunnable, 10000);
            isRefreshHandlerRunning = true;
            MMLogger.logInfo("iComfort", "refreshHandler is started");
        }
    }

    private void stopRefreshHandler() {
        if (refreshHandler != null && isRefreshHandlerRunning) {
            refreshHandler.removeCallbacks(refreshRunnable);
            isRefreshHandlerRunning = false;
            MMLogger.logInfo("iComfort", "refreshHandler is stopped");
        }
    }


    /**
     * Points the shared view fields at widgets inside the given page; large screens get larger
     * away artwork and a 140 text size for the indoor temperature. Every later UI method writes to
     * whichever page was bound last.
     */
    private View initUIElements(View thermostatView) {

        currentIndoorText = (TextView) thermostatView.findViewById(R.id.thermostat_current_indoor_temp_txt);
        indoorTemperature = (TextView) thermostatView.findViewById(R.id.thermostat_currentIndoorTemp);
        degree = (TextView) thermostatView.findViewById(R.id.thermostat_currentIndoorTempDegree);
        indoorTempCelsius = (TextView) thermostatView.findViewById(R.id.thermostat_indoor_temp_celsius);
        indoorHumidity = (TextView) thermostatView.findViewById(R.id.humidity_value_txt);
        programModeSpinner = (Spinner) thermostatView.findViewById(R.id.thermostat_spinner_programmmode);
        fanModeSpinner = (Spinner) thermostatView.findViewById(R.id.thermostat_spinner_fan);
        awayButton = (ImageView) thermostatView.findViewById(R.id.thermostat_btn_away);


        if (isLargeScreen()) {
            awayButton.setBackgroundResource(R.drawable.bigaway);
            indoorTemperature.setTextSize(140);
        }
        awayButton.setOnClickListener(this);

        thermostatBodyLayout = (RelativeLayout) thermostatView.findViewById(R.id.thermostat_body_layout);
        thermostatPageLayout = (RelativeLayout) thermostatView.findViewById(R.id.thermostat_page_body);
        humidityLayout = (LinearLayout) thermostatView.findViewById(R.id.humidity_layout);
        systemStatus = (TextView) thermostatView.findViewById(R.id.thermostat_system_status_txt);
        thermostatLayout = (LinearLayout) thermostatView.findViewById(R.id.thermostat_system_Layout);
        statusIcon = (ImageView) thermostatView.findViewById(R.id.system_status_image);
        statusIconRight = (ImageView) thermostatView.findViewById(R.id.system_status_image_right);

        return thermostatView;
    }


    /**
     * Clamps the value to the heat spinner range and sets it; when updateServer
     * is set, the new set points are sent to the server.
     */
    private void setHeatSpinnerValue(double value, boolean animated, boolean updateServer) {
        // For example, a value of 50 with a heat minimum of 55 is set as 55; a value inside the
        // range is set unchanged.
        double valueToSet = value;
        if (value < customSpinnerHelper.getHeatMinValue())
            valueToSet = customSpinnerHelper.getHeatMinValue();
        else if (value > customSpinnerHelper.getHeatMaxValue())
            valueToSet = customSpinnerHelper.getHeatMaxValue();
        customSpinnerHelper.setHeatSpinnerValue(valueToSet,false);
        // Both spinner values are copied onto the zone so the request carries the adjusted pair
        // together.
        if(updateServer) {
            thermostat.setHeatSetPoint(customSpinnerHelper.getHeatSpinnerValue());
            thermostat.setCoolSetPoint(customSpinnerHelper.getCoolSpinnerValue());
            updateThermostatToServer(thermostat);
        }
    }

    /**
     * Clamps the value to the cool spinner range and sets it; when updateServer
     * is set, the new set points are sent to the server.
     */
    private void setCoolSpinnerValue(double value, boolean animated, boolean updateServer) {
        double valueToSet = value;
        if (value < customSpinnerHelper.getCoolMinValue())
            valueToSet = customSpinnerHelper.getCoolMinValue();
        else if (value > customSpinnerHelper.getCoolMaxValue())
            valueToSet = customSpinnerHelper.getCoolMaxValue();
        customSpinnerHelper.setCoolSpinnerValue(valueToSet,false);
        if(updateServer) {
            thermostat.setHeatSetPoint(customSpinnerHelper.getHeatSpinnerValue());
            thermostat.setCoolSetPoint(customSpinnerHelper.getCoolSpinnerValue());
            updateThermostatToServer(thermostat);
        }

    }

    /**
     * The poll task is cancelled first so its reply cannot overwrite what the tap is about to
     * change. Drawer rows map to zone pages 1 to 8, and taps on the transparent overlays are
     * absorbed here.
     */
    @Override
    public void onClick(View v) {
        cancelRefreshTask();
        if (v.getId() == R.id.thermostat_btn_away) {
            updateAwayModeToServer(true);
        } else if (v.getId() == R.id.away_btn_trasparent) {
            callCancelAwayMode();
        } else if (v.getId() == R.id.thermostat_offline_mode_transparent_panel
                || v.getId() == R.id.thermostat_away_mode_transparent_panel) {
            // taps on the transparent panels are ignored
        } else if (v.getId() == R.id.FL_zone1_curtain) {
            showZonePage(1);
        } else if (v.getId() == R.id.FL_zone2_curtain) {
            showZonePage(2);
        } else if (v.getId() == R.id.FL_zone3_curtain) {
            showZonePage(3);
        } else if (v.getId() == R.id.FL_zone4_curtain) {
            showZonePage(4);
        } else if (v.getId() == R.id.FL_zone5_curtain) {
            showZonePage(5);
        } else if (v.getId() == R.id.FL_zone6_curtain) {
            showZonePage(6);
        } else if (v.getId() == R.id.FL_zone7_curtain) {
            showZonePage(7);
        } else if (v.getId() == R.id.FL_zone8_curtain) {
            showZonePage(8);
        }
        if(v.getId() == R.id.phone_number){
            callTOCynebex();
        }
    }

    /**
     * @description: Calls the support number.
     */
    private void callTOCynebex() {
        try
        {
            CynebexRuntimePermission runtimePermission = new CynebexRuntimePermission(ThermostatZonesActivity.this);
            // While the permission is still being requested nothing is dialled; when no request is
            // needed, ACTION_CALL dials one of two numbers chosen by the MMPrefs.isIComfort flag.
            // Other results do nothing, and any exception is logged.
            CynebexRuntimePermission.AskRuntimePermission permissionResult =  runtimePermission.RequestPhonePermissions();
            Intent intent;
            switch (permissionResult)
            {
                case permissionAsking:
                    Log.i("callTOCynebex","Permission Asking");
                    break;
                case notrequired:
                    if (MMPrefs.isIComfort) {
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:18005550100"));
                    }
                    else {
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:18005550199"));
                    }
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        }
        catch (Exception e){
            Log.e("callTOCynebex",e.getMessage());
        }

    }
    /**
     * Curtain rows are numbered from 1, while pages and viewingZone start at 0, so zoneNumber opens
     * page zoneNumber - 1. The drawer closes so the chosen page is visible.
     */
    void showZonePage(int zoneNumber) {
        mainPager.setCurrentPage(zoneNumber - 1);
        mDrawer.animateClose();
        updatePageState(zoneNumber - 1, mainpageCircles);
        viewingZone = zoneNumber - 1;
    }

    /**
     * Needs initialiseSpinnerHelper and initUIElements to have bound the current page. The steps
     * run in order, and an exception in one is logged and skips the rest; the offline check is
     * skipped for demo users.
     */
    private void setUpUI() {
        try {
            setProgramModes();
            setFanModes();
            setupThermostatUIData();
            handleAwayMode();
            handleHelpMode();
            if (!applicationClass.isDemoUser()) {
                handleOfflineMode();
            }

        } catch (Exception e) {
            Log.e("MMLogger.LOG_TAG",""+e.getMessage());
            MMLogger.logError(this, "iComfort", "Exception occured in setUpUI ", e);
        }
    }

    /**
     * Adds or removes the offline overlay only when the status changes, so repeated polls with the
     * same status do nothing.
     */
    private void handleOfflineMode() {

        if (thermostat.getConnectionStatus().equalsIgnoreCase(CONNECTION_STATUS_BAD)) {
            if (!isOfflinePanelShown) {
                manageOfflineUI(true);
            }
        } else {
            if (isOfflinePanelShown) {
                manageOfflineUI(false);
            }
        }
    }

    /**
     * Going offline adds the overlay, shows the plain system title, and gives the panel a click
     * listener so taps on it stop there. Coming back removes it and restores the spinners for the
     * current mode.
     */
    private void manageOfflineUI(boolean isoffline) {
        if (isoffline) {
            inflateTransperantLayout(true);
            setTitleBarText(systemName, false);
            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar)).setText(systemName);
            ((RelativeLayout) findViewById(R.id.thermostat_offline_mode_transparent_panel)).setOnClickListener(this);
        } else {
            deflateTransperantLayout(true);
            customSpinnerHelper.setVisibility(thermostat.getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE) ? 3 : Integer.parseInt(thermostat.getOperationMode()), isOfflinePanelShown, thermostat.isAwayPanelShown(), "manageOfflineUI");
        }

    }

    /**
     * Redraws unless the offline overlay is up and the connection is still bad; demo users always
     * redraw. With several zones, a screen that was showing one gets its pages and drawer rebuilt
     * with all panel flags cleared, while one already showing several refreshes the drawer rows
     * and rebinds the viewed page. With one zone, a screen already single rebinds page 0, and one
     * that was showing several rebuilds one page, hides the dots and drawer, and returns to zone
     * 0. For example, a poll that returns three zones after one rebuilds three pages and a
     * one-page drawer.
     */
    private void refreshUIData() {

        if (!isOfflinePanelShown || !thermostat.getConnectionStatus().equalsIgnoreCase(CONNECTION_STATUS_BAD) || applicationClass.isDemoUser()) {
            if (thermostatList != null && thermostatList.size() > 1) {
                setTitleBarText(systemName, true);
                ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar)).setText(systemName + "'s Zones");
                mainPager.setVisibility(View.VISIBLE);
                mainpageCircles.setVisibility(View.VISIBLE);
                mDrawer.setVisibility(View.VISIBLE);
                if (!isMultipleZonesAvail) {
                    mainPager.removeAllViews();
                    for (int i = 0; i < thermostatList.size(); i++) {
                        try {
                            thermostatList.get(i).setAwayPanelShown(false);
                        } catch (NullPointerException e) {
                        }
                    }
                    addZonePages(thermostatList.size());
                    addPagesToCurtain((thermostatList.size() > 4) ? 2 : 1, thermostatList);
                } else {
                    addValuesToViews(thermostatList);
                    initialiseSpinnerHelper(mainPager.getChildAt(viewingZone));
                    initUIElements(mainPager.getChildAt(viewingZone));
                    setUpUI();
                }
                isMultipleZonesAvail = true;
            } else {
                setTitleBarText(systemName, false);
                ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.ab_title_bar)).setText(systemName);
                if (!isMultipleZonesAvail) {
                    initialiseSpinnerHelper(mainPager.getChildAt(0));
                    initUIElements(mainPager.getChildAt(0));
                    setUpUI();
                } else {
                    thermostat.setAwayPanelShown(false);
                    mainPager.setCurrentPage(0);
                    mainPager.removeAllViews();
                    addZonePages(thermostatList.size());
                }
                mainpageCircles.setVisibility(View.INVISIBLE);
                if (mDrawer.isOpened())
                    mDrawer.close();
                mDrawer.setVisibility(View.INVISIBLE);
                viewingZone = 0;
                isMultipleZonesAvail = false;
            }
        }
    }

    /**
     * Only the poll task is cancelled, and only while RUNNING; a task still PENDING is left alone,
     * and cancel(true) may interrupt its worker thread.
     */
    private void cancelRefreshTask() {
        if (refreshAsyncTask != null && refreshAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            MMLogger.logInfo("iComfort", "Refresh task is cancelled");
            refreshAsyncTask.cancel(true);
        }
    }


    /**
     * Runs once per request, because startHelpActivity clears the flag.
     */
    private void handleHelpMode() {
        if (isInHelpMode) {
            startHelpActivity();
        }
    }


    /**
     * Starts the alerts chain for the gateway; this task is not added to webRequestList, so it
     * does not hold back polling.
     */
    private void showAlertsDialog(String gatewaySN) {
        CynebexRequestAlerts request = new CynebexRequestAlerts();
        request.gatewaySerialNumber = gatewaySN;
        request.requestType = WebRequestTypeAlerts.GetAlerts;
        request.requestDelegate = new AlertsBuilder();
        if (applicationClass != null) {
            applicationClass.trackEvent(getString(R.string.api_call_event), "GetAlerts API Request", "Request Time: " + applicationClass.getCurrentTimeStamp());
        }
        CynebexAsyncWebRequestTask alertsRequest = new CynebexAsyncWebRequestTask(true, context, webRequestHandlerAlerts, getProgressBar());
        alertsRequest.execute(request);
    }

    /**
     * Syncs the alerts into the database under this zone's gateway; an exception while starting
     * the task is swallowed and the chain stops there.
     */
    private void manageAlerts(List<Alert> alertsList) {
        CynebexDBRequest cynebexDBRequest = new CynebexDBRequest();
        cynebexDBRequest.gatewaySno = thermostat.getGatewaySN();
        cynebexDBRequest.entities = alertsList;
        cynebexDBRequest.requestDelegate = new ThermostatDBBuilder();
        cynebexDBRequest.requestType = DBRequestTypeThermostat.SyncAlerts;
        try {
            CynebexAsyncDBRequestTask syncTask = new CynebexAsyncDBRequestTask(dbSyncRequestHandlerAlerts);
            syncTask.execute(cynebexDBRequest);
        } catch (Exception e) {
            //Swallow the exception
        }

    }

    /**
     * The dialog cannot be dismissed by back or outside taps. OK marks the gateway's alerts as
     * handled through updateAlertStatus; the other button does the same and opens the alerts
     * screen. It is shown only while the activity is visible, though it stays referenced in
     * alertDialog either way.
     */
    protected void showAlertDialog() {

        alertDialog = new AlertDialog.Builder(this).setTitle(R.string.alert_dialog_title).setPositiveButton(R.string.alert_ok_button_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                alertDialog = null;
                isAlertdialog = false;
                updateAlertStatus();
            }
        }).setNegativeButton(R.string.alert_goto_alerts_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                updateAlertStatus();
                showAlertsActivity();
            }
        }).setCancelable(false).create();
        if (isActivityShown) {
            alertDialog.show();
        }
    }

    private void updateAlertStatus() {

        CynebexDBRequest cynebexDBRequest = new CynebexDBRequest();
        cynebexDBRequest.gatewaySno = thermostat.getGatewaySN();
        cynebexDBRequest.requestDelegate = new ThermostatDBBuilder();
        cynebexDBRequest.requestType = DBRequestTypeThermostat.UpdateAlertStatus;
        // A null handler means no reply is processed for this update.
        CynebexAsyncDBRequestTask cynebexDBTask = new CynebexAsyncDBRequestTask(null);
        cynebexDBTask.execute(cynebexDBRequest);
    }

    protected void checkAlertsExistance() {
        CynebexDBRequest cynebexDBRequest = new CynebexDBRequest();
        cynebexDBRequest.gatewaySno = thermostat.getGatewaySN();
        cynebexDBRequest.requestDelegate = new ThermostatDBBuilder();
        cynebexDBRequest.requestType = DBRequestTypeThermostat.DoesAlertExist;
        CynebexAsyncDBRequestTask cynebexDBTask = new CynebexAsyncDBRequestTask(dbRequestHandlerAlerts);
        cynebexDBTask.execute(cynebexDBRequest);
    }

    /**
     * The fan list and code map come from ThermostatLookupInfoManager. The listener is attached
     * after the initial selection, and onItemSelected sends nothing when the chosen code equals
     * the zone's current one.
     */
    private void setFanModes() {
        fanModesMap = ThermostatLookupInfoManager.fanMode;
        fanSpinnerAdapter = new ThermostatSpinnerAdapter(this, android.R.layout.simple_spinner_item, ThermostatLookupInfoManager.fanModeList, true);
        fanSpinnerAdapter.setDropDownViewResource(R.layout.spinner_row);
        fanModeSpinner.setAdapter(fanSpinnerAdapter);
        fanModeSpinner.setSelection(getSelectedFanModePosition(), true);
        fanModeSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Turning away on needs the away schedule number from the lookup manager; its program info is
     * fetched and then callSetAwayMode sends it, and without a number a toast reports the update
     * failed. Turning it off in program mode only removes the overlay; in manual mode the zone is
     * set to manual and an empty program info is passed to setProgramInfo as an away change.
     */
    private void updateAwayModeToServer(boolean awayON) {
        if (awayON) {
            String awayScheduleNumber = ThermostatLookupInfoManager.awayScheduleNumber;
            if (awayScheduleNumber != null)
                getProgramInfo(awayScheduleNumber, true);
            else
                CustomToast.makeText(context, "Unable to update" , Toast.LENGTH_SHORT).show();
        } else {
               if(isZoneInProgramMode()){
                   getOutOfAwayMode();
               }else{
                   thermostat.setProgramScheduleMode(MANUAL_MODE);
                   ThermostatProgramInfo thermostatProgramInfo = new ThermostatProgramInfo();
                   setProgramInfo(thermostatProgramInfo, true);
               }
        }
    }

    /**
     * Sends away mode 1 for the current zone with the away schedule's set points and fan mode, and
     * records those points as the zone's program points. Demo users instead edit the stored list:
     * the stored zone at viewingZone keeps its current set points in the "1" fields, gets away
     * turned on, and has fixed cool and heat values written; for zone "0" the list is cut down to
     * that zone with its centra zoned away value set to "1". The drawer and pages are then redrawn
     * from that list.
     */
    private void callSetAwayMode(ThermostatProgramInfo thermostatProgramInfo) {
        ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
        CynebexRequestThermostat request = new CynebexRequestThermostat();
        request.gatewaySerialNumber = gatewaySerialNumber;
        request.requestType = WebRequestTypeThermostat.SetThermostatAwayMode;

        request.requestDelegate = thermostatBuilder;
        request.zoneNumber = thermostat.getZoneNumber();
        request.awayMode = 1;

        request.heatSetPoint = thermostatProgramInfo.heatSetPoint;
        request.coolSetPoint = thermostatProgramInfo.coolSetPoint;
        request.fanMode = thermostatProgramInfo.fanMode;
        request.prefTempUnits = thermostat.getPrefTemperatureUnits();
        thermostat.setProgramHeatPoint(thermostatProgramInfo.heatSetPoint);
        thermostat.setProgramCoolPoint(thermostatProgramInfo.coolSetPoint);
        // Captured now because the demo branch copies it onto the stored zone.
        String schduleMode = thermostat.getProgramScheduleMode().toString();
        if (applicationClass != null) {
            applicationClass.trackEvent(getString(R.string.api_call_event), "SetThermostatAwayMode API Request", "Request Time: " + applicationClass.getCurrentTimeStamp());
        }

        CynebexAsyncWebRequestTask awayRequest = new CynebexAsyncWebRequestTask(true, context, awayModeOnWebRequestHandlerThermostat, getProgressBar());
        webRequestList.add(awayRequest);
        if (applicationClass.isDemoUser()) {
            List<Thermostat> dummyList = ioClass.getThermostatsList(this);
            if (dummyList.get(viewingZone).getZoneNumber().equalsIgnoreCase(thermostat.getZoneNumber().toString())) {
                Thermostat dummy = dummyList.get(viewingZone);
                dummy.setAwayMode(AWAY_MODE_ON);
                dummy.setHeatSetPoint1(dummy.getHeatSetPoint());
                dummy.setCoolSetPoint1(dummy.getCoolSetPoint());
                dummy.setProgramScheduleMode(schduleMode);
                if(dummy.getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE)){
                    dummyList.get(viewingZone).setProgramScheduleMode(PROGRAM_MODE);
                    dummy.setProgramScheduleMode(PROGRAM_MODE);
                }else{
                    dummyList.get(viewingZone).setProgramScheduleMode(MANUAL_MODE);
                    dummy.setProgramScheduleMode(MANUAL_MODE);
                }
                ioClass.overwriteThermostatsList(this, dummyList);
                dummy.setCoolSetPoint(85.0);
                dummy.setHeatSetPoint(62.0);
                if(thermostat.getZoneNumber().equalsIgnoreCase("0")){
                    dummyList.clear();
                    dummy.setCentraZonedAway("1");
                    dummyList.add(dummy);
                }else {
                    dummyList.set(viewingZone, dummy);
                }
                if (dummyList != null && dummyList.size() > 0) {
                    addValuesToViews(dummyList);
                }
                changetheUIBasedData(dummyList);
            } else {
                // When the stored zone at viewingZone is a different zone, the current zone is
                // appended, and the element at viewingZone is still the one edited below.
                dummyList.add(thermostat);
                thermostat = dummyList.get(viewingZone);
                if (dummyList.get(viewingZone) != null) {
                    dummyList.get(viewingZone).setAwayMode(AWAY_MODE_ON);
                }
                dummyList.get(viewingZone).setHeatSetPoint1(dummyList.get(viewingZone).getHeatSetPoint());
                dummyList.get(viewingZone).setCoolSetPoint1(dummyList.get(viewingZone).getCoolSetPoint());
                dummyList.get(viewingZone).setCoolSetPoint(85.0);
                dummyList.get(viewingZone).setHeatSetPoint(62.0);

                ioClass.overwriteThermostatsList(this, dummyList);
                if (dummyList != null && dummyList.size() > 0) {
                    addValuesToViews(dummyList);
                }
                changetheUIBasedData(dummyList);
            }
        } else {
            awayRequest.execute(request);
        }
    }

    /**
     * Sends away mode 0 with the zone's current set points and fan mode, removing the overlay
     * before the request goes out so the page changes at once. Demo users instead restore the
     * stored zone's set points from the "1" fields saved when away started; the drawer rows are
     * refreshed only when there are several zones.
     */
    private void callCancelAwayMode() {
        ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
        CynebexRequestThermostat request = new CynebexRequestThermostat();
        thermostat.setAwayPanelShown(false);
        request.gatewaySerialNumber = gatewaySerialNumber;
        request.requestType = WebRequestTypeThermostat.SetThermostatAwayMode;

        request.requestDelegate = thermostatBuilder;
        request.zoneNumber = thermostat.getZoneNumber();
        request.awayMode = 0;
        request.heatSetPoint = thermostat.getHeatSetPoint();
        request.coolSetPoint = thermostat.getCoolSetPoint();
        request.fanMode = thermostat.getFanMode();
        request.prefTempUnits = thermostat.getPrefTemperatureUnits();
        CynebexAsyncWebRequestTask awayRequest = new CynebexAsyncWebRequestTask(true, context, awayModeOffWebRequestHandlerThermostat, getProgressBar());
        webRequestList.add(awayRequest);
        if (applicationClass.isDemoUser()) {
            List<Thermostat> dummyList = ioClass.getThermostatsList(this);
            dummyList.get(viewingZone).setAwayMode(AWAY_MODE_OFF);
            if(dummyList.get(viewingZone).getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE)){
                dummyList.get(viewingZone).setProgramScheduleMode(PROGRAM_MODE);
            }else{
                dummyList.get(viewingZone).setProgramScheduleMode(MANUAL_MODE);
            }
            dummyList.get(viewingZone).setHeatSetPoint(dummyList.get(viewingZone).getHeatSetPoint1());
            dummyList.get(viewingZone).setCoolSetPoint(dummyList.get(viewingZone).getCoolSetPoint1());
            ioClass.overwriteThermostatsList(this, dummyList);
            if (dummyList != null && dummyList.size() > 1) {
                addValuesToViews(dummyList);
            }
            getOutOfAwayMode();
            changetheUIBasedData(dummyList);
        } else {
            getOutOfAwayMode();
            awayRequest.execute(request);
        }
    }

    /**
     * Clears every entry of the default shared preferences, writing synchronously through commit.
     */
    public void clearPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Same merge as the poll reply: the list is replaced in place, and panel flags come from
     * awayMap for several zones or from the previous current zone for one. An empty list shows the
     * system-not-found notice at most once until it is dismissed.
     */
    private void changetheUIBasedData(List<Thermostat> thermostats) {

        if (thermostatList != null) {
            thermostatList.clear();
        } else {
            thermostatList = new ArrayList<Thermostat>();
        }
        thermostatList.addAll(thermostats);

        boolean awayFlag = false;
        if (thermostat != null) {
            awayFlag = thermostat.isAwayPanelShown();

        }
        if (thermostatList != null && !thermostatList.isEmpty()) {
            if (thermostatList.size() > 1) {
                for (int i = 0; i < thermostatList.size(); i++) {
                    try {
                        thermostatList.get(i).setAwayPanelShown(awayMap.get(i) != null ? awayMap.get(i) : false);
                    } catch (NullPointerException e) {
                        MMLogger.logInfo("changetheUIBasedData", e.toString());
                    }
                }
                thermostat = thermostatList.get(viewingZone);

            } else {
                thermostat = thermostatList.get(0);
                thermostat.setAwayPanelShown(awayFlag);
            }
            refreshUIData();
        } else {
            if (!systemNotFoundShown) {
                systemNotFoundShown = true;
                showToast(getString(R.string.system_not_found), getString(R.string.no_thermostats_associated), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        systemNotFoundShown = false;
                    }
                });
            }
        }
    }

    /**
     * Three cases: away with no overlay builds the overlay; away with the overlay updates its
     * temperature, degree sign, half-degree marker and humidity; not away while the overlay is
     * still flagged removes it. Away without a panel present in the layout changes nothing.
     */
    private void handleAwayMode() {
        if (thermostat.getAwayMode().equalsIgnoreCase(AWAY_MODE_ON)) {
            if (!thermostat.isAwayPanelShown()) {
                getIntoAwayMode();
            } else {
                RelativeLayout awayPanel = (RelativeLayout) thermostatBodyLayout
                        .findViewById(R.id.thermostat_away_mode_transparent_panel);
                if (awayPanel != null) {
                    currentTempTransparent = (TextView) awayPanel
                            .findViewById(R.id.thermostat_currentIndoorTemp_trasparent);
                    tempDegreeTrasparent = (TextView) awayPanel
                            .findViewById(R.id.thermostat_currentIndoorTempDegree_trasparent);

                    humidityValueTransparent = (TextView) awayPanel
                            .findViewById(R.id.humidity_value_txt_trasparent);

                    currentTempCelsiusTransparent = (TextView) awayPanel.findViewById(R.id.thermostat_indoor_temp_celsius_transparent);
                    if (isIndoorTempNegative()) {
                        currentTempTransparent.setText("--");
                        tempDegreeTrasparent.setText("");
                        showCelsiusPoint(true, true);
                    } else {
                        currentTempTransparent.setText(formatIndoorTemp(thermostat.getIndoorTemperature()));
                        tempDegreeTrasparent.setText(String.valueOf((char) 0x00B0));
                        showCelsiusPoint(true, false);
                    }
                    humidityValueTransparent.setText(thermostat
                            .getIndoorHumidity().concat("%"));
                }
            }
        } else if ((thermostat.getAwayMode().equalsIgnoreCase(AWAY_MODE_OFF))
                && (thermostat.isAwayPanelShown())) {
            getOutOfAwayMode();
        }
    }

    /**
     * Hides the page's own widgets, adds the overlay and fills it. The first
     * inflateTransperantLayout call adds the panel and sets the flag; the second finds the flag
     * set, adds nothing, and returns thermostatBodyLayout, in which initAwayUIElements finds the
     * panel added by the first.
     */
    private void getIntoAwayMode() {
        setBackGroundUIElements(View.INVISIBLE);
        inflateTransperantLayout(false);
        initAwayUIElements(inflateTransperantLayout(false));
        setupAwayUIData();
        thermostat.setAwayMode(AWAY_MODE_ON);
    }

    /**
     * Widgets come back before the panel is removed, and the spinner visibility is applied after
     * the away field is cleared, so it reflects the non-away state.
     */
    private void getOutOfAwayMode() {
        setBackGroundUIElements(View.VISIBLE);
        deflateTransperantLayout(false);
        thermostat.setAwayMode(AWAY_MODE_OFF);
        customSpinnerHelper.setVisibility(thermostat.getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE) ? 3 : Integer.parseInt(thermostat.getOperationMode()), isOfflinePanelShown, thermostat.isAwayPanelShown(), "getOutOfAwayMode");
    }

    /**
     * Hidden widgets also get the plain status (code 0) and no half-degree marker; visible widgets
     * get the zone's real status and marker, and the spinners are restored for the zone's mode.
     */
    private void setBackGroundUIElements(int visibllity) {
        currentIndoorText.setVisibility(visibllity);
        indoorTemperature.setVisibility(visibllity);
        degree.setVisibility(visibllity);
        if (visibllity == View.INVISIBLE) {
            showCelsiusPoint(false, true);
        } else {
            if (isIndoorTempNegative())
                showCelsiusPoint(false, true);
            else
                showCelsiusPoint(false, false);
        }
        humidityLayout.setVisibility(visibllity);
        systemStatus.setVisibility(visibllity);
        statusIcon.setVisibility(visibllity);

        setSystemStatus(visibllity != View.INVISIBLE ? thermostat.getSystemStatus()
                : 0);
        if (visibllity == View.VISIBLE) {

            customSpinnerHelper.setVisibility(thermostat.getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE) ? 3 : Integer.parseInt(thermostat.getOperationMode()), isOfflinePanelShown, thermostat.isAwayPanelShown(), "setBackGroundUIElements");
        }
    }

    /**
     * Zero counts as no reading, just like negative values, and is shown as "--".
     */
    private boolean isIndoorTempNegative() {
        return thermostat.getIndoorTemperature() <= 0;
    }

    /**
     * Truncates rather than rounds: 72.9 gives "72", and 0 or below gives "--".
     */
    private String formatIndoorTemp(double temp) {
        return temp <= 0 ? "--" : String.valueOf((int) temp);
    }
    /**
     * The digits after the point of String.valueOf(temperature) decide: 21.5 gives "21.5", so 5,
     * and the marker shows when units are "1"; 21.0 gives 0 and hides it. isAway picks the
     * overlay's marker, which is also set to the point_five text, or the page's marker;
     * hideCelsiusAnyway always hides it.
     */
    private void showCelsiusPoint(boolean isAway, boolean hideCelsiusAnyway) {
        int decimal = 0;
        String indoorTempInFloat = String.valueOf(thermostat.getIndoorTemperature());
        if (indoorTempInFloat != null)
            decimal = indoorTempInFloat.indexOf('.') == -1 ? -1 : Integer.parseInt(indoorTempInFloat.substring(indoorTempInFloat.indexOf('.') + 1, indoorTempInFloat.length()));
        if (isAway) {
            if (thermostat.getPrefTemperatureUnits().equalsIgnoreCase(PROGRAM_MODE) && decimal != 0 && decimal != -1 && !hideCelsiusAnyway) {
                currentTempCelsiusTransparent.setText(R.string.point_five);
                currentTempCelsiusTransparent.setVisibility(View.VISIBLE);
            } else
                currentTempCelsiusTransparent.setVisibility(View.INVISIBLE);
        } else {
            if (thermostat.getPrefTemperatureUnits().equalsIgnoreCase(PROGRAM_MODE) && decimal != 0 && decimal != -1 && !hideCelsiusAnyway) {
                indoorTempCelsius.setVisibility(View.VISIBLE);
            } else
                indoorTempCelsius.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Same half-degree rule as showCelsiusPoint, applied to one drawer row for the given zone.
     */
    private void showCelsiusPointonDashBoard(TextView view, Thermostat zone) {
        int decimal = 0;
        String indoorTempInFloat = String.valueOf(zone.getIndoorTemperature());
        if (indoorTempInFloat != null)
            decimal = indoorTempInFloat.indexOf('.') == -1 ? -1 : Integer.parseInt(indoorTempInFloat.substring(indoorTempInFloat.indexOf('.') + 1, indoorTempInFloat.length()));

        if (zone.getPrefTemperatureUnits().equalsIgnoreCase(PROGRAM_MODE) && decimal != 0 && decimal != -1 ) {

            view.setVisibility(View.VISIBLE);
        } else
            view.setVisibility(View.INVISIBLE);


    }
    /**
     * Celsius set points with a fraction keep it, so 22.5 stays "22.5"; every other value is
     * truncated to a whole number, so 72.0 gives "72" and a Fahrenheit 72.5 also gives "72".
     */
    private String showDecimalForSetPoints(double setPoint, String prefTempUnits) {
        int decimal = 0;
        Log.e("prefTemp",prefTempUnits);
        String setPointText = Double.toString(setPoint);
        Log.e("prefTemp",prefTempUnits);
        if (setPointText != null)
            decimal = setPointText.indexOf('.') == -1 ? -1 : Integer.parseInt(setPointText.substring(setPointText.indexOf('.') + 1, setPointText.length()));
        if (prefTempUnits.equalsIgnoreCase(PROGRAM_MODE) && decimal != 0 && decimal != -1) {
            setPointText = ""+setPoint;
            return setPointText;
        } else
            setPointText = ""+(int)setPoint ;
        return setPointText;

    }

    /**
     * Adds a full-size overlay and returns the container it belongs in. The offline overlay goes
     * into thermostatFrame once and hides the drawer. The away overlay goes into the bound page's
     * body layout when the zone's panel flag is false, with a black page background, and the flag
     * is recorded in awayMap under the zone number.
     */
    private View inflateTransperantLayout(boolean isOffline) {
        LayoutInflater inflater = getLayoutInflater();
        // This local shadows the field of the same name, which is why the field is reached through
        // this.
        ViewGroup thermostatFrame = null;
        if (isOffline) {
            View tmpView = inflater.inflate(R.layout.thermostat_offline_mode, null);
            if (!isOfflinePanelShown) {
                this.thermostatFrame.addView(tmpView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (mDrawer != null) {
                mDrawer.setVisibility(View.GONE);
            }
            isOfflinePanelShown = true;
            MMLogger.logInfo("iComfort", "offline panel added" + isOfflinePanelShown);
            thermostatFrame = this.thermostatFrame;
        } else {
            View tmpView = inflater.inflate(R.layout.thermostat_away_mode, null);
            if (!thermostat.isAwayPanelShown()) {
                thermostatBodyLayout.addView(tmpView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                thermostatPageLayout.setBackgroundResource(R.drawable.black_bg);
            }
            thermostat.setAwayPanelShown(true);
            awayMap.put(Integer.parseInt(thermostat.getZoneNumber()), thermostat.isAwayPanelShown());
            thermostatFrame = this.thermostatBodyLayout;
        }

        return thermostatFrame;

    }

    /**
     * Removes the offline or away panel if it is present. Offline removal shows the drawer again;
     * away removal restores the blue page background and records the cleared flag in awayMap. When
     * no panel is found, no flag changes.
     */
    private void deflateTransperantLayout(boolean isOffline) {
        RelativeLayout transparentRelativeLayout;
        if (isOffline) {
            transparentRelativeLayout = (RelativeLayout) this.thermostatFrame.findViewById(R.id.thermostat_offline_mode_transparent_panel);

        } else {
            transparentRelativeLayout = (RelativeLayout) this.thermostatBodyLayout.findViewById(R.id.thermostat_away_mode_transparent_panel);
        }

        if (transparentRelativeLayout != null) {
            ViewGroup parent = (ViewGroup) transparentRelativeLayout.getParent();
            if (parent != null) {
                parent.removeView(transparentRelativeLayout);
                if (isOffline) {
                    if (mDrawer != null) {
                        mDrawer.setVisibility(View.VISIBLE);
                    }
                    isOfflinePanelShown = false;
                } else {
                    thermostatPageLayout.setBackgroundResource(R.drawable.blue_bg);
                    thermostat.setAwayPanelShown(false);
                    awayMap.put(Integer.parseInt(thermostat.getZoneNumber()), thermostat.isAwayPanelShown());
                }
            }
        }
    }

    /**
     * The panel itself gets the click listener so taps on it stop there, while taps on the cancel
     * button reach onClick and end away mode.
     */
    private void initAwayUIElements(View v) {
        RelativeLayout awayMainLayout = (RelativeLayout) v.findViewById(R.id.thermostat_away_mode_transparent_panel);
        awayMainLayout.setOnClickListener(this);


        currentIndoorTextTranparent = (TextView) v.findViewById(R.id.place_temp_txt_trasparent);
        currentTempTransparent = (TextView) v
                .findViewById(R.id.thermostat_currentIndoorTemp_trasparent);
        tempDegreeTrasparent = (TextView) v
                .findViewById(R.id.thermostat_currentIndoorTempDegree_trasparent);
        currentTempCelsiusTransparent = (TextView) v
                .findViewById(R.id.thermostat_indoor_temp_celsius_transparent);
        humidityValueTransparent = (TextView) v
                .findViewById(R.id.humidity_value_txt_trasparent);

        systemStatusTextTransparent = (TextView) v
                .findViewById(R.id.thermostat_system_status_txt_trasparent);
        cancelAwayButtonTrasparent = (ImageView) v
                .findViewById(R.id.away_btn_trasparent);
        if (isLargeScreen()) {
            currentTempTransparent.setTextSize(140);
            cancelAwayButtonTrasparent.setBackgroundResource(R.drawable.bigcancelaway);
        }
        cancelAwayButtonTrasparent.setOnClickListener(this);
    }

    /**
     * Label: centra zoned away "1" or "2" leaves it blank, and another value shows the zone name
     * on installs with several zones; a null value leaves the label untouched. Status text: on
     * multi-zone installs zone "0" gets the system text and other zones the zoned text, and
     * single-zone installs get the system text.
     */
    private void setupAwayUIData() {
        if (isIndoorTempNegative()) {
            currentTempTransparent.setText("--");
            tempDegreeTrasparent.setText("");
            showCelsiusPoint(true, true);
        } else {
            currentTempTransparent.setText(formatIndoorTemp(thermostat.getIndoorTemperature()));
            tempDegreeTrasparent.setText(String.valueOf((char) 0x00B0));
            showCelsiusPoint(true, false);
        }
        if(thermostat.getCentraZonedAway()!= null){
            if(Integer.parseInt(thermostat.getCentraZonedAway()) == 1){
                currentIndoorTextTranparent.setText("");
            }else if(Integer.parseInt(thermostat.getCentraZonedAway()) == 2){
                currentIndoorTextTranparent.setText("");
            }else if (Integer.parseInt(thermostat.getZonesInstalled()) > 1) {
                currentIndoorTextTranparent.setText(thermostat.getZoneName());
            } else {
                currentIndoorTextTranparent.setText("");
            }
        }

        humidityValueTransparent.setText(thermostat
                .getIndoorHumidity().concat("%"));

        if (Integer.parseInt(thermostat.getZonesInstalled()) > 1) {
            if(Integer.parseInt(thermostat.getZoneNumber()) == 0){
                systemStatusTextTransparent
                        .setText(getResources().getString(
                                R.string.away_mode_system_status_txt));
            }else
                systemStatusTextTransparent
                        .setText(getResources().getString(
                                R.string.away_mode_system_zoned_txt));
        } else {
            systemStatusTextTransparent
                    .setText(getResources().getString(
                            R.string.away_mode_system_status_txt));
        }
    }

    /**
     * In program mode the spinner lists schedules, fetched first if none are held. In manual mode
     * the list depends on the lookup list size and zone: two or fewer modes, or up to five for
     * zone "0", use the lookup list, and a single-zone install whose fifth entry is "emergency
     * heat" uses it too; otherwise the fixed four-entry manual list is used. For example, zone "2"
     * on an install with several zones and five modes gets the fixed list.
     */
    private void setProgramModes() {
        if (isZoneInProgramMode()) {
            if (programModes == null || programModes.isEmpty()) {
                CynebexRequestThermostat request = new CynebexRequestThermostat();
                request.gatewaySerialNumber = gatewaySerialNumber;
                request.requestType = WebRequestTypeThermostat.GetThermostatSchedule;
                request.requestDelegate = new ThermostatBuilder();
                if (applicationClass != null) {
                    applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostatSchedule API Request", "Request Time: " + applicationClass.getCurrentTimeStamp());
                }

                CynebexAsyncWebRequestTask cynebexAsyncWebRequestTask = new CynebexAsyncWebRequestTask(true, context, webRequestHandlerThermostat, getProgressBar());
                webRequestList.add(cynebexAsyncWebRequestTask);
                cynebexAsyncWebRequestTask.execute(request);
            } else {
                ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
                programModesMap = thermostatBuilder
                        .getProgramModeHashMap(programModes);
                setUpSpinnerAdapter(
                        thermostatBuilder.getProgramModeNames(programModes), true);
            }
        } else if (thermostat.getProgramScheduleMode().equalsIgnoreCase(MANUAL_MODE)) {
            if (ThermostatLookupInfoManager.operationModeList.size() <= 2) {
                try {
                    String value;
                    // Each pass rebuilds the adapter from the same list, so the spinner ends up
                    // showing that list either way.
                    for (int i = 0; i < ThermostatLookupInfoManager.operationModeList.size(); i++) {
                        value = ThermostatLookupInfoManager.operationModeList.get(i);
                        if (value.equalsIgnoreCase("heat only")) {
                            heatFlag = true;
                        } else if (value.equalsIgnoreCase("cool only")) {
                            coolFlag = true;
                        } else if (value.equalsIgnoreCase("off")) {
                            offFlag = true;
                        }
                        Log.i("ThermostatLookupInfoManager.operationModeList.size() <= 2 #########", "No emerg heat");
                        System.out.println("ThermostatLookupInfoManager.operationModeList########## 2");

                        operationModes = ThermostatLookupInfoManager.operationMode;
                        setUpSpinnerAdapter(ThermostatLookupInfoManager.operationModeList, false);
                    }
                }catch (Exception e){

                }
            } else if ((ThermostatLookupInfoManager.operationModeList.size() <= 4) && thermostat.getZoneNumber().equalsIgnoreCase("0")) {
                Log.i("thermostat.getZonesInstalled()-4 #################", "No emerg heat");
                System.out.println("ThermostatLookupInfoManager.operationModeList########## 4");
                operationModes = ThermostatLookupInfoManager.operationMode;
                setUpSpinnerAdapter(ThermostatLookupInfoManager.operationModeList, false);
            } else if ((ThermostatLookupInfoManager.operationModeList.size() == 5) && thermostat.getZoneNumber().equalsIgnoreCase("0")) {
                Log.i("thermostat.getZonesInstalled()-5 ############", "emerg heat");
                operationModes = ThermostatLookupInfoManager.operationMode;
                setUpSpinnerAdapter(ThermostatLookupInfoManager.operationModeList, false);
            } else if (Integer.parseInt(thermostat.getZonesInstalled()) == 1 && ThermostatLookupInfoManager.operationModeList.get(emergencyheat_location).equalsIgnoreCase("emergency heat")) {
                Log.i("thermostat.getZonesInstalled() - Zone = 1 ############", "emerg heat");
                operationModes = ThermostatLookupInfoManager.operationMode;
                setUpSpinnerAdapter(ThermostatLookupInfoManager.operationModeList, false);
            } else {
                Log.i("thermostat.getZonesInstalled() - Zone >1 ############", "No emerg heat");
                setUpSpinnerAdapters(manualModes, false);
            }
        }
    }

    /**
     * Any value other than "0" counts as program mode here, while other checks compare the same
     * field against "1".
     */
    private boolean isZoneInProgramMode() {
        return (!thermostat.getProgramScheduleMode().equalsIgnoreCase(MANUAL_MODE));
    }

    /**
     * Label: centra zoned away "1" blanks it; "2" shows the zone-off text on multi-zone installs
     * for non-demo users; another value shows the zone name on multi-zone installs. The status
     * strip is drawn only when away is off, leaving away zones with the state set by
     * setBackGroundUIElements.
     */
    private void setupThermostatUIData() {
        if (isIndoorTempNegative()) {
            indoorTemperature.setText("--");
            degree.setText("");
            showCelsiusPoint(false, true);
        } else {
            indoorTemperature.setText(formatIndoorTemp(thermostat.getIndoorTemperature()));
            degree.setText(String.valueOf((char) 0x00B0));
            showCelsiusPoint(false, false);
        }
        if(thermostat.getCentraZonedAway()!= null){
            if(Integer.parseInt(thermostat.getCentraZonedAway()) == 1){
                currentIndoorText.setText("");
            }else if(Integer.parseInt(thermostat.getCentraZonedAway()) == 2){
                if (Integer.parseInt(thermostat.getZonesInstalled()) > 1 && !applicationClass.isDemoUser()) {
                    currentIndoorText.setText(getText(R.string.zoneoff_text));
                } else {
                    currentIndoorText.setText("");

                }
            }else if (Integer.parseInt(thermostat.getZonesInstalled()) > 1 ) {
                currentIndoorText.setText(thermostat.getZoneName());
            } else {
                currentIndoorText.setText("");
            }
        }
        indoorHumidity.setText(thermostat.getIndoorHumidity().concat("%"));
        if (thermostat.getAwayMode().equalsIgnoreCase(AWAY_MODE_OFF)) {
            setSystemStatus(thermostat.getSystemStatus());
        }

        customSpinnerHelper.setVisibility(thermostat.getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE) ? 3 : Integer.parseInt(thermostat.getOperationMode()), isOfflinePanelShown, thermostat.isAwayPanelShown(), "setupThermostatUIData");
    }

    /**
     * Codes 0 plain, 1 heating, 2 cooling and 3 waiting; any other code leaves the strip as it
     * was.
     */
    private void setSystemStatus(int status) {
        switch (status) {
            case 0:
                plainStatus();
                break;
            case 1:
                heatingStatus();
                break;
            case 2:
                coolingStatus();
                break;
            case 3:
                waitingStatus();
                break;
            default:
                break;
        }
    }

    private void plainStatus() {
        thermostatLayout.setBackgroundResource(R.drawable.plain_background);
        statusIcon.setVisibility(View.INVISIBLE);
        systemStatus.setVisibility(View.INVISIBLE);
        statusIconRight.setVisibility(View.INVISIBLE);
    }

    private void heatingStatus() {
        thermostatLayout.setBackgroundResource(R.drawable.plain_background_with_heating1);
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setBackgroundResource(R.drawable.icn_heating);
        statusIconRight.setVisibility(View.GONE);
        systemStatus.setVisibility(View.VISIBLE);
        systemStatus.setText(getString(R.string.status_heating));
        systemStatus.setShadowLayer(.8f, .8f, .8f, Color.RED);
    }

    private void coolingStatus() {
        thermostatLayout
                .setBackgroundResource(R.drawable.plain_background_with_cooling1);

        systemStatus.setVisibility(View.VISIBLE);
        systemStatus.setText(getString(R.string.status_cooling));
        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setBackgroundResource(R.drawable.icn_cooling);
        statusIconRight.setVisibility(View.GONE);
    }

    /**
     * Shows only the waiting text; both icons get the cooling image but stay invisible.
     */
    private void waitingStatus() {
        thermostatLayout.setBackgroundResource(R.drawable.plain_background);
        systemStatus.setVisibility(View.VISIBLE);
        systemStatus.setText(getString(R.string.status_waiting));
        statusIcon.setBackgroundResource(R.drawable.icn_cooling);
        statusIcon.setVisibility(View.INVISIBLE);
        statusIcon.setVisibility(View.INVISIBLE);
        statusIconRight.setBackgroundResource(R.drawable.icn_cooling);
        statusIconRight.setVisibility(View.INVISIBLE);
    }

    /**
     * The adapter's last argument is true for operation modes and false for schedules. Schedules
     * are selected by matching schedule number, operation modes through operationModes, and the
     * options menu is rebuilt because its choice depends on having a selection.
     */
    private void setUpSpinnerAdapter(List<String> modesList, boolean isProgramMode) {
        modes = modesList;
        programSpinnerAdapter = new ThermostatSpinnerAdapter(this,
                android.R.layout.simple_spinner_item, modes, !isProgramMode);
        programSpinnerAdapter.setDropDownViewResource(R.layout.spinner_row);
        programModeSpinner.setAdapter(programSpinnerAdapter);
        int i = isProgramMode ? getSelectedProgramModePosition(modes) : getSelectedOperationModePosition();
        programModeSpinner.setSelection(i, true);
        programModeSpinner.setOnItemSelectedListener(this);
        invalidateOptionsMenu();
    }

    /**
     * Variant for the fixed manual list: the operation code is taken as the list position, and the
     * options menu is not rebuilt.
     */
    private void setUpSpinnerAdapters(List<String> modesList, boolean isProgramMode) {
        modes = modesList;
        programSpinnerAdapter = new ThermostatSpinnerAdapter(this,
                android.R.layout.simple_spinner_item, modes, !isProgramMode);
        programSpinnerAdapter.setDropDownViewResource(R.layout.spinner_row);
        programModeSpinner.setAdapter(programSpinnerAdapter);
        int i = isProgramMode ? getSelectedProgramModePosition(modes) : getSelectedOperationModePositions();
        programModeSpinner.setSelection(i, true);
        programModeSpinner.setOnItemSelectedListener(this);
    }

    /**
     * For example, code "3" gives "heat or cool" and position 3; a code outside 0 to 3 throws.
     */
    private int getSelectedOperationModePositions() {
        String mode = manualModes.get(Integer.parseInt(thermostat.getOperationMode()));
        return manualModes.indexOf(mode);

    }

    /**
     * Code to name through operationModes, then name to position in the lookup list; a name not in
     * the list gives -1.
     */
    private int getSelectedOperationModePosition() {
        String mode = operationModes.get(Integer.parseInt(thermostat.getOperationMode()));
        return ThermostatLookupInfoManager.operationModeList.indexOf(mode);
    }

    private int getSelectedFanModePosition() {
        String mode = fanModesMap.get(Integer.parseInt(thermostat.getFanMode()));
        return ThermostatLookupInfoManager.fanModeList.indexOf(mode);
    }

    /**
     * Sends the whole zone as JSON through SetThermostatInfo. The task gets a bare Handler, so its
     * reply is not read and the screen picks up the result from the next poll; being in
     * webRequestList, the task holds back polling until it finishes. Demo users instead write set
     * points and modes into the stored zone at viewingZone, and the drawer rows are refreshed when
     * there are several zones.
     */
    protected void updateThermostatToServer(Thermostat thermostatToUpdate) {
        cancelRefreshTask();
        final ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
        CynebexRequestThermostat request = new CynebexRequestThermostat();
        request.gatewaySerialNumber = gatewaySerialNumber;
        request.requestType = WebRequestTypeThermostat.SetThermostatInfo;
        request.requestDelegate = thermostatBuilder;
        request.data = thermostatBuilder.getJSONFromThermostat(thermostatToUpdate);
        MMLogger.logInfo("iComfort", "data to be sent is : " + request.data);

        if (applicationClass != null) {
            applicationClass.trackEvent(getString(R.string.api_call_event), "SetThermostatInfo API Request", "Request Time: " + applicationClass.getCurrentTimeStamp());
        }

        if (applicationClass != null) {
            applicationClass.trackEvent(getString(R.string.update_tstat_event_action), "Updating the Thermostat Data :" + request.data, "Request Time: " + applicationClass.getCurrentTimeStamp());
        }

        CynebexAsyncWebRequestTask cynebexAsyncWebRequestTask = new CynebexAsyncWebRequestTask(true, this, new Handler(), getProgressBar());
        webRequestList.add(cynebexAsyncWebRequestTask);

        if (applicationClass.isDemoUser()) {
            try {

                List<Thermostat> dummyList = ioClass.getThermostatsList(this);
                dummyList.get(viewingZone).setCoolSetPoint(thermostatToUpdate.getCoolSetPoint());
                dummyList.get(viewingZone).setHeatSetPoint(thermostatToUpdate.getHeatSetPoint());
                dummyList.get(viewingZone).setOperationMode(thermostatToUpdate.getOperationMode());
                dummyList.get(viewingZone).setFanMode(thermostatToUpdate.getFanMode());
                ioClass.overwriteThermostatsList(this, dummyList);
                if (dummyList != null && dummyList.size() > 1) {
                    addValuesToViews(dummyList);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("updateThermostatToServer", e.toString());
            }

        } else {
            cynebexAsyncWebRequestTask.execute(request);
        }
    }

    protected void updateThermostatProgramToServer(String scheduleNumber) {
        getProgramInfo(scheduleNumber, false);
    }

    /**
     * Fetches a schedule's program info. For away the reply goes to callSetAwayMode, otherwise to
     * setProgramInfo; demo users skip the request and use the program info held by
     * applicationClass for that schedule.
     */
    private void getProgramInfo(String scheduleNumber, boolean isAwayMode) {
        ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
        CynebexRequestThermostat request = new CynebexRequestThermostat();
        request.gatewaySerialNumber = gatewaySerialNumber;
        request.scheduleNumber = scheduleNumber;
        request.prefTempUnits = thermostat.getPrefTemperatureUnits();
        request.requestType = WebRequestTypeThermostat.GetThermostatProgramInfo;
        request.requestDelegate = thermostatBuilder;
        if (applicationClass != null) {
            applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostatProgramInfo API Request", "Request Time: " + applicationClass.getCurrentTimeStamp());
        }

        if (isAwayMode) {
            CynebexAsyncWebRequestTask cynebexAsyncWebRequestTask = new CynebexAsyncWebRequestTask(true, context, getProgramInfoForAwayWebRequestHandler, getProgressBar());
            webRequestList.add(cynebexAsyncWebRequestTask);

            if (applicationClass.isDemoUser()) {
                callSetAwayMode(applicationClass.getThermostatProgramInfo(scheduleNumber));
            } else {
                cynebexAsyncWebRequestTask.execute(request);

            }


        } else {
            CynebexAsyncWebRequestTask cynebexAsyncWebRequestTask = new CynebexAsyncWebRequestTask(true, context, getProgramInfoWebRequestHandler, getProgressBar());
            webRequestList.add(cynebexAsyncWebRequestTask);

            if (applicationClass.isDemoUser()) {
                setProgramInfo(applicationClass.getThermostatProgramInfo(scheduleNumber), false);
            } else {
                cynebexAsyncWebRequestTask.execute(request);

            }
        }
    }

    /**
     * Fills the zone, mode, selection, units and operation code from the current zone before
     * serializing with Gson; the away variant also takes the zone's current set points and the
     * gateway. The non-away variant records the schedule's set points as program points and sends
     * SetThermostatProgramInfo, or for demo users writes them into the stored zone and redraws. In
     * the away variant, the non-demo branch edits the stored list down to the current zone and
     * redraws without executing the request, and the demo branch executes it.
     */
    private void setProgramInfo(ThermostatProgramInfo thermostatProgramInfo, boolean isAwayMode) {
        thermostatProgramInfo.zoneNumber = thermostat.getZoneNumber();
        thermostatProgramInfo.programScheduleMode = thermostat.getProgramScheduleMode();
        thermostatProgramInfo.programScheduleSelection = thermostat.getProgramScheduleSelection();
        thermostatProgramInfo.prefTempUnits = thermostat.getPrefTemperatureUnits();
        thermostatProgramInfo.operationMode = thermostat.getOperationMode();

        if (isAwayMode) {
            thermostatProgramInfo.heatSetPoint = thermostat.getHeatSetPoint();
            thermostatProgramInfo.coolSetPoint = thermostat.getCoolSetPoint();
            thermostatProgramInfo.gatewaySno = gatewaySerialNumber;
        }
        Gson gson = new Gson();
        String data = gson.toJson(thermostatProgramInfo);
        ThermostatBuilder thermostatBuilder = new ThermostatBuilder();

        CynebexRequestThermostat request = new CynebexRequestThermostat();
        request.requestType = WebRequestTypeThermostat.SetThermostatProgramInfo;
        request.requestDelegate = thermostatBuilder;
        request.data = data;
        if (!isAwayMode) {
            thermostat.setProgramHeatPoint(thermostatProgramInfo.heatSetPoint);
            thermostat.setProgramCoolPoint(thermostatProgramInfo.coolSetPoint);
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "SetThermostatProgramInfo API Request", "Request Time: " + applicationClass.getCurrentTimeStamp());
            }

            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.update_tstat_event_action), "SetThermostatProgramInfo Updating the Thermostat Data :" + request.data, "Request Time: " + applicationClass.getCurrentTimeStamp());
            }

            CynebexAsyncWebRequestTask cynebexAsyncWebRequestTask = new CynebexAsyncWebRequestTask(true, context, setProgramInfoWebRequestHandler, getProgressBar());
            webRequestList.add(cynebexAsyncWebRequestTask);
            if (applicationClass.isDemoUser()) {
                List<Thermostat> dummythermostat = ioClass.getThermostatsList(this);
                if (dummythermostat.get(viewingZone) != null) {
                    try {
                        Thermostat dummyZone = dummythermostat.get(viewingZone);
                        dummyZone.setProgramHeatPoint(thermostatProgramInfo.heatSetPoint);
                        dummyZone.setProgramCoolPoint(thermostatProgramInfo.coolSetPoint);
                        dummyZone.setProgramScheduleMode(thermostatProgramInfo.programScheduleMode);
                        dummyZone.setProgramScheduleSelection(thermostatProgramInfo.programScheduleSelection);
                        dummythermostat.get(viewingZone).setCoolSetPoint(thermostatProgramInfo.coolSetPoint);
                        dummythermostat.get(viewingZone).setHeatSetPoint(thermostatProgramInfo.heatSetPoint);
                        Thermostat dummy = dummythermostat.get(viewingZone);
                        dummy.setHeatSetPoint(thermostatProgramInfo.heatSetPoint);
                        dummy.setCoolSetPoint(thermostatProgramInfo.coolSetPoint);
                        dummy.setProgramScheduleMode(thermostatProgramInfo.programScheduleMode);
                        // Removing and reinserting at the same index keeps the edited zone at
                        // viewingZone.
                        dummythermostat.remove(viewingZone);
                        dummythermostat.add(viewingZone, dummyZone);
                    } catch (NullPointerException e) {
                        MMLogger.logInfo("dummythermostat", e.toString());
                    }


                    ioClass.overwriteThermostatsList(this, dummythermostat);
                    addValuesToViews(dummythermostat);
                    changetheUIBasedData(dummythermostat);

                }
                List<Thermostat> dummyList = ioClass.getThermostatsList(this);
                thermostat = dummyList.get(viewingZone);
                thermostat.setProgramHeatPoint(thermostatProgramInfo.heatSetPoint);
                thermostat.setProgramCoolPoint(thermostatProgramInfo.coolSetPoint);
                if (dummyList.get(viewingZone) != null) {
                    dummyList.get(viewingZone).setCoolSetPoint(thermostatProgramInfo.coolSetPoint);
                    dummyList.get(viewingZone).setHeatSetPoint(thermostatProgramInfo.heatSetPoint);
                    dummyList.get(viewingZone).setProgramScheduleSelection(thermostatProgramInfo.programScheduleSelection);
                }
            } else {

                cynebexAsyncWebRequestTask.execute(request);
            }
        } else {
            CynebexAsyncWebRequestTask cynebexAsyncWebRequestTask = new CynebexAsyncWebRequestTask(true, context, awayModeOffWebRequestHandlerThermostat, getProgressBar());
            webRequestList.add(cynebexAsyncWebRequestTask);
            if (!applicationClass.isDemoUser()) {
                List<Thermostat> dummyList = ioClass.getThermostatsList(this);

                thermostat = dummyList.get(viewingZone);
                thermostat.setProgramHeatPoint(thermostatProgramInfo.heatSetPoint);
                thermostat.setProgramCoolPoint(thermostatProgramInfo.coolSetPoint);
                Thermostat dummy = dummyList.get(viewingZone);
                dummy.setHeatSetPoint1(thermostatProgramInfo.heatSetPoint);
                dummy.setCoolSetPoint1(thermostatProgramInfo.coolSetPoint);
                dummy.setProgramScheduleMode(thermostat.getProgramScheduleMode().toString());
                // After this the list holds one zone, so the get(viewingZone) calls below need
                // viewingZone to be 0.
                dummyList.clear();
                dummyList.add(dummy);
                if (dummyList.get(viewingZone) != null) {
                    dummyList.get(viewingZone).setCoolSetPoint(thermostatProgramInfo.coolSetPoint);
                    dummyList.get(viewingZone).setHeatSetPoint(thermostatProgramInfo.heatSetPoint);
                    dummyList.get(viewingZone).setProgramScheduleSelection(thermostat.getProgramScheduleSelection());
                }
                ioClass.overwriteThermostatsList(this, dummyList);
                addValuesToViews(dummyList);
                changetheUIBasedData(dummyList);

            } else {
                cynebexAsyncWebRequestTask.execute(request);
            }
        }
    }

    /**
     * Returns the index of the schedule whose number equals the zone's selection, or 0 when none
     * matches. The index comes from programModes, so it lines up with the spinner only while the
     * names list keeps the same order.
     */
    private int getSelectedProgramModePosition(List<String> modes) {

        String programSelection = thermostat.getProgramScheduleSelection();
        for (int i = 0; i < programModes.size(); i++) {
            ThermostatSchedule thermostatSchedule = programModes.get(i);
            if (thermostatSchedule.scheduleNumber
                    .equalsIgnoreCase(programSelection)) {
                return i;
            }
        }
        return 0;

    }

    /**
     * Compares as strings: position 2 against "2" needs no update, while against "02" or null it
     * does.
     */
    boolean isUpdateRequired(int position, String value) {
        return (!String.valueOf(position).equalsIgnoreCase(value));
    }

    /**
     * Every selection cancels the poll first. In program mode, the chosen schedule's number from
     * programModesMap is stored as the selection and compared with the zone's previous value,
     * and program info is fetched only if they differ. In manual mode, the name is
     * turned back into an operation code and sent only if it changed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String thermostatProgramSchedule;
        int selection, fanSelection;
        TextView selectedText = (TextView) view;
        // The view is the spinner's selected item view, so the text changes below only alter what
        // is shown, not the adapter's items.
        selectedText.setGravity(Gravity.CENTER);
        // Cancelled so that a poll reply arriving after this change cannot redraw the old values.
        cancelRefreshTask();
        if (view.getParent() == programModeSpinner) {
            thermostatProgramSchedule = programSpinnerAdapter.getItem(position);
            // Entries containing "emergency" are shown shortened as "emerg heat".
            if(thermostatProgramSchedule.contains("emergency")){
                selectedText.setText("emerg heat");
            }
            if (thermostat.getProgramScheduleMode().equalsIgnoreCase(PROGRAM_MODE)) {
                selection = modes.indexOf(thermostatProgramSchedule);
                if (selection != -1) {
                    if (applicationClass.isDemoUser()) {
                        String scheduleNumberFromServer = thermostat.getProgramScheduleSelection();
                        // The new number is stored on the zone before the comparison, while the
                        // old number reported by the server is kept aside for
                        // updateProgramIfRequired.
                        thermostat.setProgramScheduleSelection(String.valueOf(programModesMap.get(thermostatProgramSchedule)));
                        programScheduleSelection = thermostat.getProgramScheduleSelection();
                        // programScheduleSelection ends up holding the spinner position, replacing
                        // the number read on the line before.
                        programScheduleSelection = String.valueOf(selection);
                        if (programModesMap == null) {
                            MMLogger.logInfo("iComfort", "programModesMap is null");
                        } else {
                            updateProgramIfRequired(programModesMap.get(thermostatProgramSchedule), scheduleNumberFromServer);
                        }
                    } else {
                        String scheduleNumberFromServer = thermostat.getProgramScheduleSelection();
                        thermostat.setProgramScheduleSelection(String.valueOf(programModesMap.get(thermostatProgramSchedule)));
                        programScheduleSelection = thermostat.getProgramScheduleSelection();
                        programScheduleSelection = String.valueOf(selection);
                        if (programModesMap == null) {
                            MMLogger.logInfo("iComfort", "programModesMap is null");
                        } else {
                            updateProgramIfRequired(programModesMap.get(thermostatProgramSchedule), scheduleNumberFromServer);
                        }
                    }
                }
            } else if (thermostat.getProgramScheduleMode().equalsIgnoreCase(MANUAL_MODE)) {
                    // A name missing from operationModes, or a null map, gives -1 and nothing
                    // changes.
                    selection = getKeyFromValue(operationModes, thermostatProgramSchedule);
                    if (selection != -1) {
                        String selectedValue = thermostat.getOperationMode();

                        thermostat.setOperationMode(String.valueOf(selection));
                        programScheduleSelection = String.valueOf(selection);
                        if (applicationClass.isDemoUser()) {
                            // Demo users' spinners are shown as if no away panel were up.
                            customSpinnerHelper.setVisibility(selection, isOfflinePanelShown, false, "onItemSelected");
                        } else {
                            customSpinnerHelper.setVisibility(selection, isOfflinePanelShown, thermostat.isAwayPanelShown(), "onItemSelected");
                        }
                        updateIfRequired(selection, selectedValue);
                    }
            }
        } else if (view.getParent() == fanModeSpinner) {
            String fanModeSelected = fanSpinnerAdapter.getItem(position);
            // On small screens the circulate entry is padded with leading spaces in the selected
            // view only.
            if(!isLargeScreen()) {
                if (fanModeSelected.toLowerCase().contains("circulate")) {
                    selectedText.setText("   circulate");
                }
            }
            fanSelection = getKeyFromValue(fanModesMap, fanModeSelected);
            if (fanSelection != -1) {
                String selectedValue = thermostat.getFanMode();
                thermostat.setFanMode(String.valueOf(fanSelection));
                updateIfRequired(fanSelection, selectedValue);
            }
        }
    }

    /**
     * Returns the key of the first entry whose value equals the name; when names repeat, HashMap
     * iteration order decides which. Returns -1 when the map is null or holds no such name.
     */
    private int getKeyFromValue(HashMap<Integer, String> map, String value) {
        if (map != null && map.containsValue(value)) {
            for (Map.Entry<Integer, String> entry : map.entrySet()) {
                if (value.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
            return -1;
        }
        return -1;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * Sends the whole zone only when the new code differs from the previous value.
     */
    private void updateIfRequired(int position, String selectedValue) {
        if (isUpdateRequired(position, selectedValue)) {
            updateThermostatToServer(thermostat);
        }
    }

    /**
     * Fetches and applies the new schedule only when its number differs from the one the server
     * reported.
     */
    private void updateProgramIfRequired(int selectedScheduleNumber, String scheduleNumberFromServer) {
        if (isUpdateRequired(selectedScheduleNumber, scheduleNumberFromServer)) {
            updateThermostatProgramToServer(String.valueOf(selectedScheduleNumber));
        }
    }

    /**
     * Opens the alerts screen for this zone's gateway; isAlertdialog makes the return skip one
     * alerts request.
     */
    private void showAlertsActivity() {
        isAlertdialog = true;
        Intent intent = new Intent(this, AlertsActivity.class);
        intent.putExtra(GATEWAY_SNO, thermostat.getGatewaySN());
        startActivity(intent);

    }

    /**
     * Needs the program spinner to have a selection; the help screen receives the spinner texts,
     * modes, away state, units and current spinner values. Both flags change before the check, so
     * they are reset even when nothing starts.
     */
    private void startHelpActivity() {
        isInHelpMode = false;
        isAlertdialog = true;
        if (programModeSpinner != null && programModeSpinner.getSelectedItem() != null) {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra(PROGRAM_SPINNER_TEXT, programModeSpinner.getSelectedItem().toString());
            intent.putExtra(FAN_SPINNER_TEXT, fanModeSpinner.getSelectedItem().toString());
            intent.putExtra("PROGRAM_SCHEDULE_MODE", thermostat.getProgramScheduleMode());
            intent.putExtra("OPERATION_MODE", thermostat.getOperationMode());
            intent.putExtra("AWAY_MODE", thermostat.getAwayMode());
            intent.putExtra("HEAT_VALUE", customSpinnerHelper.getHeatSpinnerValue());
            intent.putExtra("COOL_VALUE", customSpinnerHelper.getCoolSpinnerValue());
            intent.putExtra("TEMP_MODE", thermostat.getPrefTemperatureUnits());
            startActivity(intent);
        }
    }

    /**
     * One poll round: an alerts request followed by a zone request.
     */
    protected void refreshUI() {
        showAlertsDialog(gatewaySerialNumber);
        getZones(gatewaySerialNumber);
    }

    /**
     * @description: Get the list of all the Zones from the server
     */
    private void getZones(String gatewaySerialNumber) {
        CynebexRequestThermostat request = new CynebexRequestThermostat();
        request.gatewaySerialNumber = gatewaySerialNumber;
        request.requestType = WebRequestTypeThermostat.GetThermostat;
        request.requestDelegate = new ThermostatBuilder();
        if (applicationClass != null) {
            applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostat API Request", "Request Time: " + applicationClass.getCurrentTimeStamp());
        }
        // Kept in refreshAsyncTask so cancelRefreshTask can stop it when the user acts.
        refreshAsyncTask = new CynebexAsyncWebRequestTask(true, context, refreshRequestHandlerThermostat, getProgressBar());
        refreshAsyncTask.execute(request);
    }

    /**
     * A task counts while RUNNING or PENDING. Tasks that are added but never executed, as on the
     * demo paths, stay PENDING and keep this true.
     */
    private boolean isAnyWebRequestRunning() {
        boolean isTaskRunning = false;
        for (CynebexAsyncWebRequestTask task : webRequestList) {

            if (task != null && (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING)) {
                isTaskRunning = true;
                break;
            }

        }
        return isTaskRunning;
    }


    @Override
    public void onScrollingStarted(CustomSpinnerView customSpinner) {

    }

    /**
     * Keeps cool at least TEMPERATURE_DIFFERENCE above heat. If the cool spinner ends too close,
     * heat is pushed down to cool minus the gap; if the heat spinner does, cool is pushed up to
     * heat plus the gap; both paths send the pair. Otherwise only a changed value is stored and
     * sent. For a gap of 2, cool 70 with heat 69 moves heat to 68.
     */
    @Override
    public void onScrollingFinished(CustomSpinnerView customSpinner) {
        double coolValue = customSpinnerHelper.getCoolSpinnerValue();
        double heatValue = customSpinnerHelper.getHeatSpinnerValue();
        double tempDiff = CustomSpinnerHelper.TEMPERATURE_DIFFERENCE;

        if (customSpinner.getId() == R.id.cool_to_spinner) {
            MMLogger.logInfo("iComfort", "case cool :coolValue = " + coolValue + ", heatValue =  " + heatValue + ", TEMPERATURE_DIFFERENCE = " + tempDiff);
            if (coolValue - heatValue < tempDiff) {
                setHeatSpinnerValue(coolValue - tempDiff, true, true);
            } else if (thermostat.getCoolSetPoint() != coolValue) {
                thermostat.setCoolSetPoint(coolValue);
                updateThermostatToServer(thermostat);
            }
        } else if (customSpinner.getId() == R.id.heat_to_spinner) {
            MMLogger.logInfo("iComfort", "case heat : coolValue = " + coolValue + ", heatValue =  " + heatValue + ", TEMPERATURE_DIFFERENCE = " + tempDiff);
            if (coolValue - heatValue < tempDiff) {
                setCoolSpinnerValue(heatValue + tempDiff, true, true);
            } else if (thermostat.getHeatSetPoint() != heatValue) {
                thermostat.setHeatSetPoint(heatValue);
                updateThermostatToServer(thermostat);
            }
        }
    }

    /* Sets up the stored credentials and requests the buildings list. */

    private void initBulidingUI() {
        try {
            // The stored login is copied into the static HTTP helper fields before the buildings
            // request is made.
            AbstractHttpHelper.adminUsername = IcomfortPreferencesManager.getUsername(context);
            AbstractHttpHelper.adminPassword = IcomfortPreferencesManager.getpassword(context);

            getBuildings();
        } catch (Exception e) {
            MMLogger.logError(this, getClass().getName(), "Exception occured in initUI ", e);
        }

    }

    private void getBuildings() {

        // Nothing is requested when the user name is blank.
        if (getUserName().trim().length() > 0) {
            CynebexRequestBuildings request = new CynebexRequestBuildings();
            request.username = getUserName();
            request.requestType = WebRequestTypeBuilding.GetBuildings;
            request.requestDelegate = new BuildingBuilder();
            if (applicationClass != null) {
                applicationClass.trackEvent(getString(R.string.api_call_event), "GetBuildings API Request", "Request Time: " + applicationClass.getCurrentTimeStamp());
            }
            CynebexAsyncWebRequestTask cynebexAsyncWebRequestTask = new CynebexAsyncWebRequestTask(true, this, webRequestBulidingHandler, getProgressBar());
            cynebexAsyncWebRequestTask.execute(request);


        }
    }

    /**
     * Systems are fetched when there is at least one building and more than one system; otherwise
     * the buildings screen opens. For example, one building with three systems fetches systems,
     * and two buildings with one system open the buildings screen. A null building list does
     * nothing.
     */
    private void setUpList(final CynebexWebResult<Building> webresult) {
        buildings = webresult.entities;
        if (buildings != null) {
            if (((buildings.size() == 1) && sysSize > 1) || ((buildings.size() > 1 && sysSize > 1))) {
                getSystems();
            } else {
                startBuildingsActivity();
            }
        }
    }

    private void getSystems() {
        CynebexRequestSystems request = new CynebexRequestSystems();
        request.username = getUserName();
        request.requestType = WebRequestTypeSystems.GetSystems;
        request.requestDelegate = new SystemsBuilder();
        if (applicationClass != null) {
            applicationClass.trackEvent(getString(R.string.api_call_event), "GetSystems API Request", "Request Time: " + applicationClass.getCurrentTimeStamp());
        }

        CynebexAsyncWebRequestTask cynebexAsyncWebRequestTask = new CynebexAsyncWebRequestTask(true, this, systemsWebRequestHandler, getProgressBar());

        cynebexAsyncWebRequestTask.execute(request);

    }

    /**
     * Keeps the systems of buildingIDS: several open the systems list, exactly one opens the
     * buildings screen, and none shows the no-systems notice. A null result does nothing.
     */
    protected void decideSystemsScreenByLogin(CynebexWebResult<HvacSystem> webresult) {
        List<HvacSystem> hvacSystems = new ArrayList<HvacSystem>();
        if (webresult != null) {
            hvacSystems = filterSystemsByLogin(webresult, hvacSystems);
            if (hvacSystems != null && !hvacSystems.isEmpty()) {
                System.out.println("hvacSystems.size()" + String.valueOf(hvacSystems.size()));
                if (doesMultipleSystemsExist(hvacSystems)) {

                    startSystemsListActivity(hvacSystems);
                } else {

                    startBuildingsActivity();
                }
            } else {
                showToast(getResources().getString(R.string.system_not_found),
                        getResources().getString(R.string.no_systems_associated));
            }
        }
    }

    private boolean doesMultipleSystemsExist(List<HvacSystem> hvacSystems) {
        return hvacSystems.size() > 1;
    }

    /**
     * Adds systems whose buildingID equals buildingId, ignoring case, to the given list and
     * returns it.
     */
    private List<HvacSystem> filterSystemsByBuilding(CynebexWebResult<HvacSystem> webresult, List<HvacSystem> hvacSystems) {
        for (HvacSystem system : webresult.entities) {
            if (buildingId.equalsIgnoreCase(system.buildingID)) {
                hvacSystems.add(system);
            }
        }
        return hvacSystems;
    }

    /**
     * Adds each system whose buildingID matches buildingIDS, ignoring case. A null entity list
     * returns the given list unchanged, and a NullPointerException for one system skips only that
     * system.
     */
    private List<HvacSystem> filterSystemsByLogin(CynebexWebResult<HvacSystem> webresult, List<HvacSystem> hvacSystems) {
        if (webresult.entities == null) return hvacSystems;
        for (HvacSystem system : webresult.entities) {
            try {
                Log.e("system webresult", webresult.entities.toString() + "############## " + buildingIDS + "system.buildingID" + system.buildingID);
                if (buildingIDS.equalsIgnoreCase(system.buildingID)) {
                    hvacSystems.add(system);
                }

            } catch (NullPointerException e) {
                Log.e("filterSystemsByLogin", e.toString());
            }
        }
        return hvacSystems;
    }

    /**
     * Same request as getZones, but the reply goes to zonesWebRequestHandlerThermostat and the
     * task is not kept for cancelling.
     */
    private void getZones1(String gatewaySerialNumber) {
        CynebexRequestThermostat request = new CynebexRequestThermostat();
        request.gatewaySerialNumber = gatewaySerialNumber;
        request.requestType = WebRequestTypeThermostat.GetThermostat;
        request.requestDelegate = new ThermostatBuilder();
        if (applicationClass != null) {
            applicationClass.trackEvent(getString(R.string.api_call_event), "GetThermostat API Request", "Request Time: " + applicationClass.getCurrentTimeStamp());
        }
        CynebexAsyncWebRequestTask cynebexAsyncWebRequestTask = new CynebexAsyncWebRequestTask(true, this, zonesWebRequestHandlerThermostat, getProgressBar());
        cynebexAsyncWebRequestTask.execute(request);
    }

    private void startSystemsListActivity(List<HvacSystem> hvacSystems) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SystemsListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (hvacSystems != null) {
            String json = new SystemsBuilder().getJSONFromSystemsList(hvacSystems);
            if (json != null) {
                intent.putExtra(systemsList, json);
                intent.putExtra("buildingId", buildingIDS);
                intent.putExtra("buildingName", buildingName);
                startActivity(intent);
            }
        }
    }

    /**
     * Several zones start this activity with the list JSON and one zone with that zone's JSON;
     * getCount tells them apart by whether the JSON parses as a list. An empty or null list shows
     * the no-thermostats notice.
     */
    protected void decideZonesScreen(CynebexWebResult<Thermostat> webresult) {
        if (webresult != null) {
            List<Thermostat> thermostats = webresult.entities;
            if (thermostats != null && !thermostats.isEmpty()) {
                if (doesMultipleZonesExist(thermostats)) {
                    startZonesListActivity(thermostats);
                } else {
                    startThermostatZoneActivity(thermostats.get(0));
                }

            } else {
                showToast(getString(R.string.system_not_found),
                        getString(R.string.no_thermostats_associated));
            }
        }
    }

    private boolean doesMultipleZonesExist(List<Thermostat> thermostats) {
        return thermostats.size() > 1;
    }

    /**
     * Passes the extras that onCreate and getCount read: zone JSON, system name, gateway serial
     * and the first zone's units. Nothing starts if the list cannot be serialized.
     */
    private void startZonesListActivity(List<Thermostat> thermostats) {
        Intent intent = new Intent(this, ThermostatZonesActivity.class);
        ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
        if (thermostats != null) {
            String thermostatsJSON = thermostatBuilder
                    .getJSONFromThermostatList(thermostats);
            if (thermostatsJSON != null) {
                intent.putExtra(THERMOSTAT_JSON, thermostatsJSON);
                intent.putExtra("systemName", systemName);
                intent.putExtra("gatewaySN", gatewaySNo);
                intent.putExtra("prefTemp", thermostats.get(0).getPrefTemperatureUnits());
                startActivity(intent);
            }
        }
    }

    /**
     * Single-zone counterpart of startZonesListActivity, passing one zone's JSON and units.
     */
    private void startThermostatZoneActivity(Thermostat thermostat) {
        Intent intent = new Intent(this, ThermostatZonesActivity.class);
        ThermostatBuilder thermostatBuilder = new ThermostatBuilder();
        if (thermostat != null) {
            String thermostatsJSON = thermostatBuilder
                    .getJSONFromThermostat(thermostat);
            if (thermostatsJSON != null) {
                intent.putExtra(THERMOSTAT_JSON, thermostatsJSON);
                intent.putExtra("gatewaySN", gatewaySNo);
                intent.putExtra("systemName", systemName);
                intent.putExtra("prefTemp", thermostat.getPrefTemperatureUnits());
                startActivity(intent);
            }
        }
    }


}
