package com.db4o.config;

/**
 * Stand-in for db4o's per-class settings (see com.db4o.Db4oEmbedded). A stored object is written
 * with everything it references, so cascading is what the stand-in always does.
 */
public interface ObjectClass {

	void cascadeOnUpdate(boolean flag);

	void cascadeOnDelete(boolean flag);

	ObjectField objectField(String fieldName);
}
