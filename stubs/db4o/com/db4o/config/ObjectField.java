package com.db4o.config;

/**
 * Stand-in for db4o's per-field settings (see com.db4o.Db4oEmbedded). The stand-in keeps no
 * indexes; queries scan the stored objects.
 */
public interface ObjectField {

	void indexed(boolean flag);
}
