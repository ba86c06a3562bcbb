/*
 * Holds the inputs of an alerts database request. All four fields are transient, so Java
 * serialization and Gson's default settings skip them.
 */
package com.prilero.androidshared.db;

import com.cynebex.icomfort.builder.ThermostatDBBuilder;
import com.cynebex.icomfort.model.Alert;

import java.util.List;

public class CynebexDBRequest {
	public transient String gatewaySno;
	public transient List<Alert> entities;
	public transient ThermostatDBBuilder.DBRequestTypeThermostat requestType;
	public transient ThermostatDBBuilder requestDelegate; 
}
