package com.db4o.config;

/**
 * Stand-in for db4o's configuration of an embedded store (see com.db4o.Db4oEmbedded).
 */
public interface EmbeddedConfiguration {

	CommonConfiguration common();
}
