package com.db4o;

import com.db4o.ext.ExtObjectContainer;
import com.db4o.query.Query;

/**
 * Stand-in for db4o's object store API (see Db4oEmbedded): the container members the app calls.
 */
public interface ObjectContainer {

	/** Adds the object, or updates it when this very object is already stored. */
	void store(Object obj);

	/** Removes the object from the store. */
	void delete(Object obj);

	/** Writes the whole store to its file. */
	void commit();

	/** Every stored object of the class (or a subclass). */
	<T> ObjectSet<T> query(Class<T> clazz);

	/** Stored objects of the example's class whose fields equal its non-null, non-default fields. */
	<T> ObjectSet<T> queryByExample(Object example);

	/** A new query: constrain it to a class, descend to fields and constrain them, then execute. */
	Query query();

	/** The same container with its own settings. */
	ExtObjectContainer ext();
}
