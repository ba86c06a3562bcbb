package com.cynebex.icomfort.model;

/**
 * Reply of GetAbout.
 */
public class About {

	public String aboutURLString;
}
