package com.cynebex.icomfort.model;

/**
 * A temperature range entry of the GetTemperatureRange reply.
 */
public class ThermostatTemperatureRange {

}
