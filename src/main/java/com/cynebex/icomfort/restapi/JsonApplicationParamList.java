/*
 * Container whose single field, appParamInfo, holds the reply's list of application parameters.
 */
package com.cynebex.icomfort.restapi;

import com.cynebex.icomfort.model.ApplicationParam;

import java.util.List;

/**
 * Reply of GetThermostatApplicationParam.
 */
public class JsonApplicationParamList {

	public List<ApplicationParam> appParamInfo;
}
