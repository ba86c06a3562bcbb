/*
 * Container whose single field, thermostatLookupInfo, holds the reply's list of lookup entries.
 */
package com.cynebex.icomfort.restapi;

import com.cynebex.icomfort.model.ThermostatLookupInfo;

import java.util.List;

/**
 * Reply of GetThermostatLookupInfo.
 */
public class JsonThermostatLookupInfoList {

	public List<ThermostatLookupInfo> thermostatLookupInfo;
}
