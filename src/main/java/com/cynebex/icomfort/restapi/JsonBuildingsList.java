/*
 * Container whose one field, buildings, holds the reply's building list.
 */
package com.cynebex.icomfort.restapi;

import com.cynebex.icomfort.model.Building;

import java.util.List;

/**
 * Reply of GetBuildings.
 */
public class JsonBuildingsList {

	public List<Building> buildings;
}
