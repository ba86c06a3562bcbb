package com.db4o.config;

/**
 * Stand-in for db4o's settings of one open container (see com.db4o.Db4oEmbedded). The stand-in
 * store always loads whole objects, so they are accepted and change nothing.
 */
public interface Configuration {

	void activationDepth(int depth);
}
