package com.db4o;

import com.db4o.config.CommonConfiguration;
import com.db4o.config.Configuration;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.config.ObjectClass;
import com.db4o.config.ObjectField;

/**
 * Stand-in configuration (see Db4oEmbedded). The stand-in store always loads and writes whole
 * objects with everything they reference and scans for queries, so activation depth, cascading
 * and indexes are accepted and change nothing.
 */
final class Settings implements EmbeddedConfiguration, CommonConfiguration, Configuration, ObjectClass, ObjectField {

	@Override
	public CommonConfiguration common() {
		return this;
	}

	@Override
	public void activationDepth(int depth) {
	}

	@Override
	public ObjectClass objectClass(Object clazz) {
		return this;
	}

	@Override
	public void cascadeOnUpdate(boolean flag) {
	}

	@Override
	public void cascadeOnDelete(boolean flag) {
	}

	@Override
	public ObjectField objectField(String fieldName) {
		return this;
	}

	@Override
	public void indexed(boolean flag) {
	}
}
