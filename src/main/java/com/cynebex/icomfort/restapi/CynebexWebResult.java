package com.cynebex.icomfort.restapi;

import java.util.List;

/**
 * Outcome of a web request: a list of entities or a single entity, plus the HTTP status code.
 */
public class CynebexWebResult<T> {

	public boolean successful;
	public int statusCode;
	public List<T> entities;
	public T entity;
	public String msg_code;
	public String msg_desc;
}
