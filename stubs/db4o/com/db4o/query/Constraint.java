package com.db4o.query;

/**
 * Stand-in for db4o's query constraint (see com.db4o.Db4oEmbedded). The app keeps none of them.
 */
public interface Constraint {
}
