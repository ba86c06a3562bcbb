package com.cynebex.icomfort.restapi;

/**
 * Asks for the about page URL.
 */
public class CynebexRequestAbout extends AbstractCynebexWebRequest {

}
