package com.cynebex.icomfort.model;

/**
 * Set-point ranges of a gateway, in the units that were asked for.
 */
public class ThermostatDynamicTemp {

	public double heatMin;
	public double heatMax;
	public double coolMin;
	public double coolMax;
}
