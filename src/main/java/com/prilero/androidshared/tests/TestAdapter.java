package com.prilero.androidshared.tests;

/**
 * Holds the mode that decides where MMLogger writes. The app runs in DEVELOPMENT.
 */
public class TestAdapter {

	public enum TestMode {
		DEVELOPMENT, TEST, SILENT
	}

	public static TestMode testMode = TestMode.DEVELOPMENT;
}
