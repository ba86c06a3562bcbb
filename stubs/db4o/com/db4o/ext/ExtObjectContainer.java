package com.db4o.ext;

import com.db4o.ObjectContainer;
import com.db4o.config.Configuration;

/**
 * Stand-in for db4o's extended container API (see com.db4o.Db4oEmbedded): the settings of one
 * open container.
 */
public interface ExtObjectContainer extends ObjectContainer {

	Configuration configure();
}
