package com.cynebex.icomfort.model;

/**
 * An alert or reminder of a gateway. The service sends the type, number, description, status
 * and the set/reset times as "Date(<millis><+hhmm>)" texts; the rest is computed locally and
 * kept in the local store with it.
 */
public class Alert {

	public String id;
	public String gatewaySNo;
	public String alarmType;
	public String alarmNbr;
	public String alarmDescription;
	public int status;
	public String dateTimeSetString;
	public String dateTimeReset;
	public long dateTimeSet;
	public long dateTimeReSet;
	public long lastCheckeddate;
	public boolean isViewed;
}
