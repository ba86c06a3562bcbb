package com.cynebex.icomfort.model;

/**
 * One lookup entry: name is "operationMode", "fanMode" or "awaySchedule", value its code
 * and description its text.
 */
public class ThermostatLookupInfo {

	public String name;
	public String value;
	public String description;
}
