package com.cynebex.icomfort.model;

import com.prilero.androidshared.db.IDomainEntity;

import java.util.Date;

/**
 * Stored record of a sync step; AppSetupBuilder finds it by its type.
 */
public class DbSyncHistory implements IDomainEntity<DbSyncHistory> {

	public static enum SyncType {
		DbLoaded ("DbLoaded");

		public String value;

		SyncType(String value) {
			this.value = value;
		}
	}

	public String type;
	public Date lastUpdate;
}
