package com.cynebex.icomfort.restapi;

/**
 * Asks for the set-point ranges of a gateway in the given units.
 */
public class CynebexRequestDynamicTemp extends AbstractCynebexWebRequest {

	public String gatewaySerialNumber;
	public String prefTemperatureUnits;
}
