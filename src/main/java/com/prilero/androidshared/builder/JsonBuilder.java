/*
 * Implements IJsonBuilder with Gson, making a new Gson for each call. Each direction catches any
 * exception, logs it through MMLogger and then returns null. Callers must therefore read null as a
 * failed conversion as well as an empty one.
 */
package com.prilero.androidshared.builder;

import com.google.gson.Gson;
import com.prilero.androidshared.utils.MMLogger;

public class JsonBuilder implements IJsonBuilder{

	@Override
	public <T> T getEntityForJson(String json,Class<T> entity) {
		T result = null;
		try {
			Gson gson = new Gson();
			result = gson.fromJson(json, entity);
		} catch (Exception e) {
			MMLogger.logError(null, "iComfort",
					String.format("%s  ", getClass().getName()), e);
		}
		return result;
	}
	
	@Override
	public <T> String getJsonForEntity(IJsonEntity<T> entity) {
		String jsonString = null;
		
		try {
			Gson gson  = new Gson();
			// Gson serializes the fields of the entity's runtime class.
			jsonString = gson.toJson(entity);
		} catch (Exception e) {
			MMLogger.logError(null, "iComfort",
					String.format("%s  ", getClass().getName()), e);
		}
		
		return jsonString;
	}

}
