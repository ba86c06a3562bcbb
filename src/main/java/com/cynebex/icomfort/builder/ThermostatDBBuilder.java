/*
 * Serves database requests about alerts through a single execute entry point. execute switches on
 * the request type and calls one private method per type. Each method fills a new CynebexDBResult
 * from one CynebexDbService call keyed by gatewaySno, and an unmatched type returns null.
 */
package com.cynebex.icomfort.builder;

import com.cynebex.icomfort.model.Alert;
import com.prilero.androidshared.db.CynebexDBRequest;
import com.prilero.androidshared.db.CynebexDBResult;
import com.prilero.androidshared.db.CynebexDbService;

/**
 * Runs alert database requests. Each call creates its own CynebexDbService.
 */
public class ThermostatDBBuilder {

	public static enum DBRequestTypeThermostat {
		SyncAlerts ("SyncAlerts"),
		UpdateAlertStatus ("UpdateAlertStatus"),
		GetAlerts ("GetAlerts"), 
		DoesAlertExist ("DoesAlertExist");

		String enumValue;

		DBRequestTypeThermostat(String enumValue) {
			this.enumValue = enumValue;
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> CynebexDBResult<T> execute(CynebexDBRequest dbRequest) {

		CynebexDBResult dbResult = null;
		// A null requestType throws NullPointerException here.
		switch (dbRequest.requestType) {
		
		case SyncAlerts:
			dbResult = syncAlerts(dbRequest);
			break;
		case DoesAlertExist:
			dbResult = doesAlertExist(dbRequest);
			break;
		case UpdateAlertStatus:
			dbResult = updateAlertStatus(dbRequest);
			break;
		case GetAlerts:
			dbResult = getAlerts(dbRequest);
			break;
		default:
			dbResult = null;
			break;
		}

		return dbResult;
	}
	
	
	private CynebexDBResult<Boolean> syncAlerts (CynebexDBRequest dbRequest) {
		
		CynebexDbService dbService = new CynebexDbService();
		
		CynebexDBResult<Boolean> result = new CynebexDBResult<Boolean>();
		
		// Passes the request's entities with the gateway number; successful is whatever the
		// service returns.
		result.successful = dbService.syncAlertsWithDataBase(dbRequest.entities, dbRequest.gatewaySno);
		
		return result;
	}
	
	
	private CynebexDBResult<Boolean> doesAlertExist (CynebexDBRequest dbRequest) {
		
		CynebexDbService dbService = new CynebexDbService();
		
		CynebexDBResult<Boolean> result = new CynebexDBResult<Boolean>();
		
		// successful carries the answer of doesAlertExist itself, so false can mean no alert
		// rather than an error.
		result.successful = dbService.doesAlertExist(dbRequest.gatewaySno);
		
		return result;
	}
	
	private CynebexDBResult<Boolean> updateAlertStatus (CynebexDBRequest dbRequest) {
		
		CynebexDbService dbService = new CynebexDbService();
		
		CynebexDBResult<Boolean> result = new CynebexDBResult<Boolean>();
		
		// Marks the gateway's alerts viewed via updateALertToViewed; the flag is that call's
		// return.
		result.successful = dbService.updateALertToViewed(dbRequest.gatewaySno);
		
		return result;
	}

	private CynebexDBResult<Alert> getAlerts (CynebexDBRequest dbRequest) {
		
		CynebexDbService dbService = new CynebexDbService();
		
		CynebexDBResult<Alert> result = new CynebexDBResult<Alert>();
		
		// result was just created, so this block always runs and successful is true whatever
		// getAlerts returns, even null.
		if (result != null) {
			result.entities = dbService.getAlerts(dbRequest.gatewaySno);
			result.successful = true;
		}

		return result;
	}

	
}
