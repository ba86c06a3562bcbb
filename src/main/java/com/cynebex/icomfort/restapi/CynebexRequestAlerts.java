package com.cynebex.icomfort.restapi;

/**
 * Asks for the alerts of one gateway.
 */
public class CynebexRequestAlerts extends AbstractCynebexWebRequest {

	public String gatewaySerialNumber;
}
