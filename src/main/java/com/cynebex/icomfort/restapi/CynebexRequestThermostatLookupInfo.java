package com.cynebex.icomfort.restapi;

/**
 * Asks for the lookup info: operation modes, fan modes and the away schedule.
 */
public class CynebexRequestThermostatLookupInfo extends AbstractCynebexWebRequest {

}
