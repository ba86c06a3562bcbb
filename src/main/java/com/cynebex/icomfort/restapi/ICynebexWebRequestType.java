package com.cynebex.icomfort.restapi;

/**
 * Marker for the request-type enums of the builders.
 */
public interface ICynebexWebRequestType {

}
