package com.prilero.androidshared.utils;

/**
 * Body text and status code of an HTTP response. Both stay unset when the request failed.
 */
public class HttpResult {

	public String result;
	public int statusCode;
}
