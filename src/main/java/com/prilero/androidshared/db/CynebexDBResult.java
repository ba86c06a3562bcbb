/*
 * Carries a database outcome: a success flag, a status code, and one entity or a list.
 */
package com.prilero.androidshared.db;

import java.util.List;

public class CynebexDBResult<T> {
	
	public boolean successful;
	public List<T> entities;
	public T entity;
	public int statusCode;
	
}
