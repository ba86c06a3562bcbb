/*
 * Holds fixed configuration: the selected environment, service and password-reset addresses for
 * several environments, a test account, an analytics property id and some flags. Most members are
 * constants; isAlertshown and isIComfort are mutable statics shared across the whole process.
 */
package com.prilero.androidshared.utils;

public class MMPrefs {
	
	/**
	 * Fixed to FT, so ENVIRONMENT.isProductionState() returns false.
	 */
	public static final ConfigState ENVIRONMENT = ConfigState.FT;
	
	public static final String endpoint = "https://services.thermostat.example/DBAcessService.svc";
	public static final String Forgotlink = "https://www.thermostat.example/Account/ForgotPassword.aspx";
	public static final String ftEndpoint = "https://fieldtrialservices.thermostat.example/DBAcessService.svc";
	public static final String demoEndpoint="https://demoservices.thermostat.example/DBAcessService.svc";
	public static final String demoForgotlink = "https://democonsumer.thermostat.example/Account/ForgotPassword.aspx";
	public static final String qaEndpoint = "https://qaservices.thermostat.example/DBAcessService.svc";
	public static final String qaForgotlink = "https://qaconsumer.thermostat.example/Account/ForgotPassword.aspx";
	public static final String inteEndpoint="https://integrationservices.thermostat.example/DBAcessService.svc";
	public static final String inteForgotlink = "https://integrationconsumer.thermostat.example/Account/ForgotPassword.aspx";
	public static final String FTForgotlink = "https://fieldtrialconsumer.thermostat.example/Account/ForgotPassword.aspx";
	public static final String testUser = "test_user";
	public static final String testPass = "TEST_PASSWORD";
	/**
	 * Mutable and unsynchronized, so any code can change it and every reader in the process sees
	 * the new value.
	 */
	public static boolean isAlertshown = false;

	public static boolean isIComfort = true;
	// Google Analytics
		public static final String WEBPROPERTY_ID = "UA-00000000-0";
	/**
	 * Compile-time constant false, so javac can drop code guarded by it.
	 */
	public static final boolean DEBUG = false;

	/**
	 * Five states; isProductionState() returns true only for PROD.
	 */
	public enum ConfigState {
		PROD, QA, DEV, FT,DEMO;
		
		public boolean isProductionState() {
			return this == PROD;
		}
	};
	
}
