package com.cynebex.icomfort.restapi;

/**
 * Asks for the systems of a user.
 */
public class CynebexRequestSystems extends AbstractCynebexWebRequest {

	public String username;
}
