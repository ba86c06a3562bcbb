package com.cynebex.icomfort.restapi;

/**
 * Status of an update reply: "SUCCESS" or "1" when the thermostat took the change.
 */
public class JsonReturnStatus {

	public String returnStatus;
}
