package com.cynebex.icomfort.model;

/**
 * A building of the user, as the service sends it.
 */
public class Building {

	public String buildingID;
	public String buildingName;
	public String zip;
}
