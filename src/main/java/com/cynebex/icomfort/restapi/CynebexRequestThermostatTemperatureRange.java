package com.cynebex.icomfort.restapi;

/**
 * Asks for the temperature ranges.
 */
public class CynebexRequestThermostatTemperatureRange extends AbstractCynebexWebRequest {

}
