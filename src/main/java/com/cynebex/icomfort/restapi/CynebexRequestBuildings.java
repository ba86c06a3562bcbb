package com.cynebex.icomfort.restapi;

/**
 * Asks for the buildings of a user.
 */
public class CynebexRequestBuildings extends AbstractCynebexWebRequest {

	public String username;
}
