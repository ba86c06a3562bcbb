package com.cynebex.icomfort.model;

/**
 * A heating and cooling system (one gateway) in a building. The location id is set locally.
 */
public class HvacSystem {

	public String systemName;
	public String gatewaySno;
	public String buildingID;
	private String locationID;

	public String getLocationID() {
		return locationID;
	}

	public void setLocationID(String locationID) {
		this.locationID = locationID;
	}
}
