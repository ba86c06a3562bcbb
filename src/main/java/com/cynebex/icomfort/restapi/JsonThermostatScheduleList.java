/*
 * Container whose single field, tStatScheduleInfo, holds the reply's list of thermostat schedules.
 */
package com.cynebex.icomfort.restapi;

import com.cynebex.icomfort.model.ThermostatSchedule;

import java.util.List;

/**
 * Reply of GetThermostatSchedule.
 */
public class JsonThermostatScheduleList {

	public List<ThermostatSchedule> tStatScheduleInfo;
}
