/*
 * Holds one zone's state in private fields that Gson reads and writes directly, so each field name
 * is a JSON key and renaming or retyping a field changes the stored list and anything parsed from
 * the service. Accessors exist only as the app needs them: the identity and reading fields such as
 * gateway, zone name, temperature and humidity have getters only, so outside code cannot change
 * them, while the modes and set points can be changed.
 */
package com.cynebex.icomfort.model;

/**
 * One zone of a gateway, as GetThermostat sends it. Its JSON (field names as keys) is also the
 * SetThermostatInfo body and travels in Intents. The "1" set points keep the values to restore
 * when away mode is cancelled; awayPanelShown is the screen's away panel state.
 */
public class Thermostat {

	/** "1" when the zone is away, else "0". */
	public String awayMode;
	private String gatewaySN;
	private String zoneNumber;
	private String zoneName;
	private String zonesInstalled;
	private String connectionStatus;
	private double indoorTemperature;
	private String indoorHumidity;
	private int systemStatus;
	private String prefTemperatureUnits;
	private String operationMode;
	private String fanMode;
	private String programScheduleMode;
	private String programScheduleSelection;
	private double heatSetPoint;
	private double coolSetPoint;
	/**
	 * Kept as text beside awayMode; the two away values are independent fields and setting one
	 * does not change the other.
	 */
	private String centraZonedAway;
	private double heatSetPoint1;
	private double coolSetPoint1;
	/**
	 * The program points have setters but no getters, so they leave the object only through its
	 * JSON.
	 */
	private double programHeatPoint;
	private double programCoolPoint;
	/**
	 * Not transient, so the panel state is written and read with the rest of the zone, for example
	 * in the list that ThermostatIO stores.
	 */
	private boolean awayPanelShown;

	/**
	 * The field is public as well, so writes that bypass the setter are also possible and both
	 * paths see the same value.
	 */
	public String getAwayMode() {
		return awayMode;
	}

	public void setAwayMode(String awayMode) {
		this.awayMode = awayMode;
	}

	public String getGatewaySN() {
		return gatewaySN;
	}

	public String getZoneNumber() {
		return zoneNumber;
	}

	public void setZoneNumber(String zoneNumber) {
		this.zoneNumber = zoneNumber;
	}

	public String getZoneName() {
		return zoneName;
	}

	public String getZonesInstalled() {
		return zonesInstalled;
	}

	public String getConnectionStatus() {
		return connectionStatus;
	}

	public double getIndoorTemperature() {
		return indoorTemperature;
	}

	public String getIndoorHumidity() {
		return indoorHumidity;
	}

	public int getSystemStatus() {
		return systemStatus;
	}

	public String getPrefTemperatureUnits() {
		return prefTemperatureUnits;
	}

	public String getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(String operationMode) {
		this.operationMode = operationMode;
	}

	public String getFanMode() {
		return fanMode;
	}

	public void setFanMode(String fanMode) {
		this.fanMode = fanMode;
	}

	public String getProgramScheduleMode() {
		return programScheduleMode;
	}

	public void setProgramScheduleMode(String programScheduleMode) {
		this.programScheduleMode = programScheduleMode;
	}

	public String getProgramScheduleSelection() {
		return programScheduleSelection;
	}

	public void setProgramScheduleSelection(String programScheduleSelection) {
		this.programScheduleSelection = programScheduleSelection;
	}

	public double getHeatSetPoint() {
		return heatSetPoint;
	}

	public void setHeatSetPoint(double heatSetPoint) {
		this.heatSetPoint = heatSetPoint;
	}

	public double getCoolSetPoint() {
		return coolSetPoint;
	}

	public void setCoolSetPoint(double coolSetPoint) {
		this.coolSetPoint = coolSetPoint;
	}

	public String getCentraZonedAway() {
		return centraZonedAway;
	}

	public void setCentraZonedAway(String centraZonedAway) {
		this.centraZonedAway = centraZonedAway;
	}

	public double getHeatSetPoint1() {
		return heatSetPoint1;
	}

	public void setHeatSetPoint1(double heatSetPoint1) {
		this.heatSetPoint1 = heatSetPoint1;
	}

	public double getCoolSetPoint1() {
		return coolSetPoint1;
	}

	/**
	 * These setters only store the value; nothing in this class copies heatSetPoint or
	 * coolSetPoint into the restore fields.
	 */
	public void setCoolSetPoint1(double coolSetPoint1) {
		this.coolSetPoint1 = coolSetPoint1;
	}

	public void setProgramHeatPoint(double programHeatPoint) {
		this.programHeatPoint = programHeatPoint;
	}

	public void setProgramCoolPoint(double programCoolPoint) {
		this.programCoolPoint = programCoolPoint;
	}

	public boolean isAwayPanelShown() {
		return awayPanelShown;
	}

	public void setAwayPanelShown(boolean awayPanelShown) {
		this.awayPanelShown = awayPanelShown;
	}
}
