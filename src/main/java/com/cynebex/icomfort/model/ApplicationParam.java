package com.cynebex.icomfort.model;

/**
 * An application parameter of the GetThermostatApplicationParam reply.
 */
public class ApplicationParam {

}
