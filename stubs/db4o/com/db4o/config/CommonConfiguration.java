package com.db4o.config;

/**
 * Stand-in for db4o's common settings (see com.db4o.Db4oEmbedded). The stand-in store always
 * loads and writes whole objects, so these settings are accepted and change nothing.
 */
public interface CommonConfiguration {

	void activationDepth(int depth);

	ObjectClass objectClass(Object clazz);
}
