/*
 * One-time database setup kept in db4o. execute looks for a DbSyncHistory record of type DbLoaded
 * and, if one exists, only logs and returns. Otherwise it runs each registered IAppSetupBuilder in
 * list order, then saves a DbLoaded record stamped with the current time, so later calls skip the
 * load.
 */
package com.cynebex.icomfort.builder;

import com.db4o.query.Query;
import com.cynebex.icomfort.model.DbSyncHistory;
import com.cynebex.icomfort.model.DbSyncHistory.SyncType;
import com.prilero.androidshared.db.DbService;
import com.prilero.androidshared.utils.MMLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppSetupBuilder {

	private List<IAppSetupBuilder> dbBuilders = new ArrayList<IAppSetupBuilder>();

	private DbService _dbService = new DbService();

	
	
	private void loadBuilders() {
		
	}

	public final DbSyncHistory getHistoryForType(SyncType type) {

		// A native db4o query: it constrains to DbSyncHistory, then descends into the field named
		// "type" to match the enum's stored value. It returns the first match, or null when
		// nothing matches.
		Query query = _dbService.ObjectContainer().query();
		query.constrain(DbSyncHistory.class);
		query.descend("type").constrain(type.value);

		List<DbSyncHistory> results = query.execute();
		return (results != null && results.size() != 0) ? results.get(0) : null;
	}

	public final void execute() {

		// loadBuilders runs on every call, before the DbLoaded check.
		this.loadBuilders();

		DbSyncHistory dbLoaded = getHistoryForType(SyncType.DbLoaded);

		if (dbLoaded != null) {
			MMLogger.logInfo("iComfort", String.format("%s  DB has already been loaded.  Will exit loader.  ", getClass().getName()));
		} else {
			MMLogger.logInfo("iComfort", String.format("%s  Starting load of DB...   %s", this.getClass().getSimpleName(), new Date()));

			for (IAppSetupBuilder dbBuilder : dbBuilders) {
				dbBuilder.execute();

			}

			// Record that the DB has been loaded so later runs skip the load
			dbLoaded = new DbSyncHistory();
			dbLoaded.type = SyncType.DbLoaded.value;
			dbLoaded.lastUpdate = new Date();

			// The marker is saved only after every builder has returned, so an exception thrown by
			// a builder leaves no marker and the load runs again next time.
			_dbService.Save(dbLoaded);
			
			MMLogger.logInfo("iComfort", String.format("%s  Load of DB completed...   %s", this.getClass().getSimpleName(), new Date()));
		}

	}

}
