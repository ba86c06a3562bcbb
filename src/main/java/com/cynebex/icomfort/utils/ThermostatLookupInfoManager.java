package com.cynebex.icomfort.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynebex.icomfort.asynctasks.CynebexAsyncWebRequestTask;
import com.cynebex.icomfort.builder.ThermostatBuilder;
import com.cynebex.icomfort.builder.ThermostatBuilder.WebRequestTypeThermostat;
import com.cynebex.icomfort.model.ThermostatLookupInfo;
import com.cynebex.icomfort.restapi.CynebexRequestThermostatLookupInfo;
import com.cynebex.icomfort.restapi.CynebexWebResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Operation modes, fan modes (code to name, and the names in reply order) and the away schedule
 * number, held statically for the thermostat screen. They are empty until
 * storeThermostatLookupInfo's reply arrives.
 */
public class ThermostatLookupInfoManager {

    public static List<String> operationModeList = new ArrayList<String>();
    public static HashMap<Integer, String> operationMode = new HashMap<Integer, String>();
    public static List<String> fanModeList = new ArrayList<String>();
    public static HashMap<Integer, String> fanMode = new HashMap<Integer, String>();
    public static String awayScheduleNumber = null;

    private static final ThermostatLookupInfoManager instance = new ThermostatLookupInfoManager();

    public static ThermostatLookupInfoManager getInstance() {
        return instance;
    }

    /**
     * Requests GetThermostatLookupInfo off the UI thread; the reply replaces the stored lookups.
     * The lookup info is the same for every gateway, so gatewaySN is not sent.
     */
    public void storeThermostatLookupInfo(Context context, String gatewaySN) {
        CynebexRequestThermostatLookupInfo request = new CynebexRequestThermostatLookupInfo();
        request.requestType = WebRequestTypeThermostat.GetThermostatLookupInfo;
        request.requestDelegate = new ThermostatBuilder();
        Handler lookupInfoHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                CynebexWebResult<ThermostatLookupInfo> webResult = (CynebexWebResult<ThermostatLookupInfo>) msg.obj;
                if (webResult.entities != null) {
                    storeLookupInfo(webResult.entities);
                }
            }
        };
        new CynebexAsyncWebRequestTask(false, context, lookupInfoHandler, null).execute(request);
    }

    /**
     * Entries named "operationMode" and "fanMode" give a code and its name; "awaySchedule" gives
     * the away schedule number.
     */
    private void storeLookupInfo(List<ThermostatLookupInfo> entries) {
        operationModeList.clear();
        operationMode.clear();
        fanModeList.clear();
        fanMode.clear();
        awayScheduleNumber = null;
        for (ThermostatLookupInfo entry : entries) {
            if ("operationMode".equalsIgnoreCase(entry.name)) {
                operationMode.put(Integer.parseInt(entry.value), entry.description);
                operationModeList.add(entry.description);
            } else if ("fanMode".equalsIgnoreCase(entry.name)) {
                fanMode.put(Integer.parseInt(entry.value), entry.description);
                fanModeList.add(entry.description);
            } else if ("awaySchedule".equalsIgnoreCase(entry.name)) {
                awayScheduleNumber = entry.value;
            }
        }
    }
}
