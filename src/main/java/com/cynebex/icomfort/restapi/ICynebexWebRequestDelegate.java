package com.cynebex.icomfort.restapi;

/**
 * Runs a web request, on the caller's thread, and returns its result.
 */
public interface ICynebexWebRequestDelegate {

	public <T> CynebexWebResult<T> execute(AbstractCynebexWebRequest webRequest);
}
