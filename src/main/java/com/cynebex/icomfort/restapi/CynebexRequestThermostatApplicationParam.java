package com.cynebex.icomfort.restapi;

/**
 * Asks for the application parameters.
 */
public class CynebexRequestThermostatApplicationParam extends AbstractCynebexWebRequest {

}
