package com.cynebex.icomfort.restapi;

/**
 * Reply of the validate-user call: a message code and its text.
 */
public class CynebexJsonBoolean {

	public String msg_code;
	public String msg_desc;
}
