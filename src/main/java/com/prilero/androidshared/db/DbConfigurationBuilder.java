/*
 * Builds the db4o configuration DbService opens its container with. Activation depth is
 * GLOBAL_QUERY_DEPTH, Alert updates and deletes cascade to referenced objects, and Alert's id
 * field is indexed.
 */
package com.prilero.androidshared.db;

import com.db4o.Db4oEmbedded;
import com.db4o.config.EmbeddedConfiguration;
import com.cynebex.icomfort.model.Alert;

public class DbConfigurationBuilder {

	public EmbeddedConfiguration getConfiguration() {
		EmbeddedConfiguration cfg = Db4oEmbedded.newConfiguration();
		cfg.common().activationDepth(DbService.GLOBAL_QUERY_DEPTH);
		cfg.common().objectClass(Alert.class).cascadeOnUpdate(true);
		cfg.common().objectClass(Alert.class).cascadeOnDelete( true );
		cfg.common().objectClass(Alert.class).objectField("id").indexed(true);
		return cfg;
	}
}
