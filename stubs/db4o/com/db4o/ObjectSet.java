package com.db4o;

import java.util.List;

/**
 * Stand-in for db4o's query result (see Db4oEmbedded): the stored objects found, as a List.
 */
public interface ObjectSet<T> extends List<T> {
}
