package com.cynebex.icomfort.model;

/**
 * Set points and modes of a program schedule. Its JSON is also the SetThermostatProgramInfo body.
 */
public class ThermostatProgramInfo {

	public double coolSetPoint;
	public double heatSetPoint;
	public String gatewaySno;
	public String fanMode;
	public String zoneNumber;
	public String programScheduleMode;
	public String programScheduleSelection;
	public String prefTempUnits;
	public String operationMode;
	public String returnStatus;
}
