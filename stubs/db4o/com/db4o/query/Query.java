package com.db4o.query;

import com.db4o.ObjectSet;

/**
 * Stand-in for db4o's query API (see com.db4o.Db4oEmbedded). constrain(Class) keeps the objects of
 * that class; on a node from descend(field), constrain(value) keeps the objects whose field equals
 * the value.
 */
public interface Query {

	Constraint constrain(Object constraint);

	Query descend(String fieldName);

	/** Runs the whole query this node belongs to. */
	<T> ObjectSet<T> execute();
}
