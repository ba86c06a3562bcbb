package com.cynebex.icomfort.restapi;

import com.cynebex.icomfort.model.Alert;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of GetAlerts. The "Alerts" key is the one AlertsBuilder wraps stored lists in.
 */
public class JsonAlertList {

	@SerializedName(value = "alerts", alternate = {"Alerts"})
	public List<Alert> alerts;
}
