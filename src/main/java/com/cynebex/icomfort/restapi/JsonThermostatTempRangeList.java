package com.cynebex.icomfort.restapi;

import com.cynebex.icomfort.model.ThermostatTemperatureRange;

import java.util.List;

/**
 * The temperature-range reply, once ThermostatBuilder has wrapped it under "tempRange".
 */
public class JsonThermostatTempRangeList {

	public List<ThermostatTemperatureRange> tempRange;
}
