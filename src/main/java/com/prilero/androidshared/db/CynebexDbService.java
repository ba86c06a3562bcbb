/*
 * Keeps the stored alerts of each gateway in step with the list the server sends.
 * syncAlertsWithDataBase drives that flow: it queries the gateway's stored alerts, and sync
 * records their viewed state by set time and deletes them. getFinalListToSave then keeps the
 * server's status-0 alerts and copies that state onto them, and saveAlert stores the result.
 * updateALertToViewed and doesAlertExist work on the stored alerts afterwards, marking them all
 * viewed or testing whether any still needs attention. Reads and writes go through the single
 * container DbService shares.
 */
package com.prilero.androidshared.db;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.cynebex.icomfort.model.Alert;
import com.cynebex.icomfort.utils.AlertsUtils;
import com.prilero.androidshared.utils.MMLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * gatewaySNo is per-instance state. syncAlertsWithDataBase sets it and saveAlert stamps it onto
 * each alert, so saveAlert called on a fresh instance stamps null.
 */
public class CynebexDbService extends DbService {

	/*
	 * below methods are written specifically for the alerts object
	 */
	private String gatewaySNo;

    /**
     * Stamps each alert with the current gatewaySNo before storing it, and commits once after all
     * stores. Returns false when the store or the commit fails.
     */
    public <T> boolean saveAlert(List<Alert> alerts) {
        try {
            ObjectContainer objectContainer = GetDb();
            for (Alert alert: alerts) {
                alert.gatewaySNo = gatewaySNo;
                objectContainer.store(alert);
            }
            objectContainer.commit();
            return true;
        } catch (Exception e) {
            MMLogger.logError(null, "iComfort", "Exception occured while Saving alerts : ", e);
            return false;
        }
    }

    /**
     * Deletes each alert and commits once at the end; an exception on any delete skips the commit
     * and returns false. Under DbConfigurationBuilder's cascade-on-delete rule, objects an Alert
     * references are deleted with it.
     */
    public boolean deleteAlerts(List<Alert> alerts) {
        try {
            ObjectContainer objectContainer = GetDb();

            for (Alert alert : alerts) {
                objectContainer.delete(alert);
            }
            objectContainer.commit();
            return true;
        } catch (Exception e) {
            MMLogger.logError(null, "iComfort", getClass().getName(), e);
            return false;
        }
    }
	
	/**
	 * Query by example: db4o returns stored Alerts whose non-default fields equal the template's,
	 * and gatewaySNo is the field set here. A null gatewaySNo leaves that field unconstrained.
	 * Exceptions from opening or querying are not caught.
	 */
	public ObjectSet<Alert> getAlerts(String gatewaySNo){
		ObjectContainer dbCon = GetDb();
		Alert gatewayExample = new Alert();		
		gatewayExample.gatewaySNo = gatewaySNo;
		return dbCon.queryByExample(gatewayExample);
	}
	
	/**
	 * The order matters here. Viewed state is read from the stored alerts, and those alerts are
	 * deleted, before the server list is saved. This replaces the gateway's alerts and keeps each
	 * one's viewed state. Returns false when gatewaySN is null, and then nothing is touched, or
	 * when deleting or saving fails; a failed delete saves nothing beside the old alerts.
	 */
	public boolean syncAlertsWithDataBase(List<Alert> alertFromServer, String gatewaySN){
		// This is set before the null check, so saveAlert later stamps this serial onto the server
		// alerts.
		this.gatewaySNo = gatewaySN;
		boolean isSuccess = false;
		if(this.gatewaySNo != null){
			ObjectSet<Alert> alertsInDB = getAlerts(gatewaySNo);
			HashMap<Long, AlertState> viewedFlags = sync(alertsInDB);
			if (viewedFlags != null) {
				List<Alert> alertListToSave = getFinalListToSave(alertFromServer, viewedFlags);
				isSuccess = saveAlert(alertListToSave);
			}
		}
		return isSuccess;
	}
	
	/**
	 * Keys are the millis parsed from dateTimeSetString, so stored alerts sharing a set time keep
	 * only the last one's state. The stored alerts are deleted after they have been read; null
	 * when that fails.
	 */
	private HashMap<Long,AlertState> sync(List<Alert> alertInDB){
		HashMap<Long,AlertState> viewedFlags = new HashMap<Long,AlertState>();
		for(Alert alertFromDB : alertInDB) {
			viewedFlags.put(getLongValue(alertFromDB.dateTimeSetString), 
					new AlertState(alertFromDB.lastCheckeddate,alertFromDB.isViewed));
		}
		return deleteAlerts(alertInDB) ? viewedFlags : null;
	}
	
	/**
	 * Keeps only server alerts with status 0, in server order, and changes those Alert objects in
	 * place. Each one gets dateTimeSet and dateTimeReSet parsed from its strings, plus the viewed
	 * state stored under the same set-time key. Example: dateTimeSetString Date(1500-0600) looks
	 * up key 1500. If sync saw a stored alert with that key, its isViewed and lastDateChecked
	 * carry over; otherwise isViewed is false and lastCheckeddate is 0.
	 */
	private List<Alert> getFinalListToSave(List<Alert> alertFromServer, HashMap<Long,AlertState> viewedFlags){
		
		List<Alert> alertFinalList = new ArrayList<Alert>();
		
		for(Alert alert : alertFromServer){
            // Both strings are parsed before the status check, so every server alert, kept or
            // dropped, must carry them in the Date(...) form. A parse exception is not caught here
            // and reaches the caller.
            long dateTimeSet = getLongDate(alert.dateTimeSetString);
            long dateTimeReSet = getLongDate(alert.dateTimeReset);

			AlertsUtils alertsUtils = new AlertsUtils();
			long lastCheckedDate = alertsUtils.getUTCdatetimeAsMillis() - alertsUtils.get4HoursInMillis();
			
			MMLogger.logInfo("iComfort", "currentTime :"+lastCheckedDate);
			MMLogger.logInfo("iComfort", "currentTime Date:"+new Date(lastCheckedDate));
			if(alert.status == 0){
				if(viewedFlags.get(getLongValue(alert.dateTimeSetString)) == null){
					alert.dateTimeSet = dateTimeSet;
					alert.dateTimeReSet = dateTimeReSet;
					alert.isViewed = viewedFlags.get(getLongValue(alert.dateTimeSetString)) == null ? false : viewedFlags.get(getLongValue(alert.dateTimeSetString)).isViewed;
					alert.lastCheckeddate = viewedFlags.get(getLongValue(alert.dateTimeSetString)) == null ? 0 : viewedFlags.get(getLongValue(alert.dateTimeSetString)).lastDateChecked;
				}
				else{
					alert.dateTimeSet = dateTimeSet;
					alert.dateTimeReSet = dateTimeReSet;
					
					alert.isViewed = viewedFlags.get(getLongValue(alert.dateTimeSetString)) == null ? false : viewedFlags.get(getLongValue(alert.dateTimeSetString)).isViewed;
					alert.lastCheckeddate = viewedFlags.get(getLongValue(alert.dateTimeSetString)) == null ? 0 : viewedFlags.get(getLongValue(alert.dateTimeSetString)).lastDateChecked;
				}
				alertFinalList.add(alert);
			}
		}
		return alertFinalList;
	}

    //gives long from Date which is in the form Date(111111111111-0600)
    private long getLongDate(String dateString) {
        // Takes the text between the parentheses minus its last five characters, and discards that
        // offset. Example: in Date(1500-0600) the '(' is at 4 and the ')' at 14, so substring(5,
        // 9) gives 1500. Input that doesn't fit this shape can make substring or parseLong throw,
        // and null throws NullPointerException.
        int indexOfOpenBracket = dateString.indexOf('(');
        int indexOfClosingBracket = dateString.indexOf(')');
        int lengthOfTimeZone = 5;
        String dateTimeSetAsString = dateString.substring((indexOfOpenBracket + 1 ) , (indexOfClosingBracket - lengthOfTimeZone));
        return Long.parseLong(dateTimeSetAsString);
    }

    /**
     * Same parse as getLongDate. Its result keys the viewed-state map in both sync and
     * getFinalListToSave, so a set time must parse the same way in both places.
     */
    private long getLongValue(String dateTimeSetString) {
        int indexOfOpenBracket = dateTimeSetString.indexOf('(');
        int indexOfClosingBracket = dateTimeSetString.indexOf(')');
        int lengthOfTimeZone = 5;
        String dateTimeSetAsString = dateTimeSetString.substring((indexOfOpenBracket + 1 ) , (indexOfClosingBracket - lengthOfTimeZone));
        return Long.parseLong(dateTimeSetAsString);
    }

	/**
	 * Marks every stored alert of the gateway viewed. It sets lastCheckeddate to
	 * getUTCdatetimeAsMillis() minus get11HoursInMillis(), recomputed for each alert. Save commits
	 * once and logs its own failures without reporting them, so this returns true whenever the
	 * query returns a list.
	 */
	public boolean updateALertToViewed(String gatewaySNo){
		List<Alert> alerts = getAlerts(gatewaySNo);
		boolean isSuccess = false;
		if(alerts != null){
			AlertsUtils alertsUtils = new AlertsUtils();
			for(int i=0 ; i<alerts.size() ; i++){
				alerts.get(i).isViewed = true;
				long lastCheckedDate = alertsUtils.getUTCdatetimeAsMillis() - alertsUtils.get11HoursInMillis();
				MMLogger.logInfo("iComfort", "updating last checked date : "+new Date(lastCheckedDate));
				alerts.get(i).lastCheckeddate = lastCheckedDate;
			}
			Save(alerts);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * The loop stops at the first matching alert, so later alerts are neither logged nor tested.
	 * With no stored alerts the result is false.
	 */
	public boolean doesAlertExist(String gatewaySNo){
		boolean isSuccess = false;
		List<Alert> alerts = getAlerts(gatewaySNo);
		if(alerts != null){
			Iterator<Alert> alertsListIterator = alerts.iterator();
			AlertsUtils alertsUtils = new AlertsUtils();
			while(alertsListIterator.hasNext()){
				Alert alert = alertsListIterator.next();
				
				MMLogger.logInfo("iComfort", "Alert status\t\t: "+alert.status);
				MMLogger.logInfo("iComfort", "dateTimeReSet \t: "+new Date(alert.dateTimeReSet));
				MMLogger.logInfo("iComfort", "dateTimeSet \t\t: "+new Date(alert.dateTimeSet));
				MMLogger.logInfo("iComfort", "lastCheckeddate \t: "+new Date(alert.lastCheckeddate));
				MMLogger.logInfo("iComfort", " alertsUtils.getUTCdatetimeAsMillis() : " + new Date(alertsUtils.getUTCdatetimeAsMillis()));
				MMLogger.logInfo("iComfort", "alertsUtils.get4HoursInMillis()) \t : "+alertsUtils.get4HoursInMillis());
				// This cutoff is the current UTC millis minus get4HoursInMillis(), and it is used
				// only in the last clause of the test below.
				long dateTimeSetMillis = alertsUtils.getUTCdatetimeAsMillis() - alertsUtils.get4HoursInMillis();
				MMLogger.logInfo("iComfort", "(alertsUtils.getUTCdatetimeAsMillis() - alertsUtils.get4HoursInMillis()) : "+new Date(dateTimeSetMillis));
				// True for an alert with status 0 that is unviewed and meets one of two cases.
				// Either its alarmType is Critical or Moderate, case ignored, or it was set after
				// its reset, after lastCheckeddate and before the cutoff.
				if(alert.status == 0 && !(alert.isViewed) && (alert.alarmType.equalsIgnoreCase("Critical") || alert.alarmType.equalsIgnoreCase("Moderate")  ||
						(alert.status == 0 && alert.dateTimeReSet < alert.dateTimeSet && alert.dateTimeSet > alert.lastCheckeddate &&
						alert.dateTimeSet < dateTimeSetMillis))) 
				{
					isSuccess = true;
					break;
				}
				else{
					isSuccess = false;
				}
			}
		}else{
			isSuccess = false;
		}
		
		return isSuccess;
	}

    /**
     * Runs the same query-by-example as the one-argument getAlerts.
     */
    public ObjectSet<Alert> getAlerts(String gatewaySerialNumber, String isFrom) {
        ObjectContainer dbCon = GetDb();
        Alert gatewayExample = new Alert();
        // The template takes the serial number asked for.
        gatewayExample.gatewaySNo = gatewaySerialNumber;
        return dbCon.queryByExample(gatewayExample);
    }

	/**
	 * Holds one stored alert's viewed state between deleting the stored alerts and saving the
	 * server list. As an inner class, each instance keeps a reference to its service.
	 */
	class AlertState{
		public AlertState(long lastDateChecked, boolean isViewed) {
			this.lastDateChecked = lastDateChecked;
			this.isViewed = isViewed;
		}
		private long lastDateChecked = 0;
		private boolean isViewed;
	}
}
