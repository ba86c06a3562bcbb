package com.cynebex.icomfort.restapi;

import com.cynebex.icomfort.model.Thermostat;

import java.util.List;

/**
 * Reply of GetThermostat and of the program and away updates: the zones of one gateway.
 */
public class JsonThermostatList {

	public List<Thermostat> tStatInfo;
}
