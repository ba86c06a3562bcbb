package com.cynebex.icomfort.restapi;

/**
 * Base of every web request: what to ask for and the builder that runs it.
 */
public abstract class AbstractCynebexWebRequest {

	public ICynebexWebRequestType requestType;
	public ICynebexWebRequestDelegate requestDelegate;
}
