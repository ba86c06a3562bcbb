package com.cynebex.icomfort.restapi;

/**
 * Validates a user's name and password.
 */
public class CynebexRequestLogin extends AbstractCynebexWebRequest {

	public String username;
	public String password;
}
