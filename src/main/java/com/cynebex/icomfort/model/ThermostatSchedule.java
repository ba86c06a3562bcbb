package com.cynebex.icomfort.model;

/**
 * A program schedule of a gateway.
 */
public class ThermostatSchedule {

	public String scheduleName;
	public String scheduleNumber;
}
