/*
 * Declares the two-way mapping between JSON text and typed entity objects.
 */
package com.prilero.androidshared.builder;

public interface IJsonBuilder {

	public <T> T getEntityForJson(String json,Class<T> entity);
	public <T> String getJsonForEntity(IJsonEntity<T> entity);
}
