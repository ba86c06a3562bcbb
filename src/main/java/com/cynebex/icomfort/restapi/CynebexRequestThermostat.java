package com.cynebex.icomfort.restapi;

/**
 * Any thermostat request of one gateway. Each request type uses some of the fields.
 */
public class CynebexRequestThermostat extends AbstractCynebexWebRequest {

	public String gatewaySerialNumber;
	public String scheduleNumber;
	public String prefTempUnits;
	/** JSON body of the update requests. */
	public String data;
	public String zoneNumber;
	/** 1 turns away mode on, 0 off. */
	public int awayMode;
	public double heatSetPoint;
	public double coolSetPoint;
	public String fanMode;
}
