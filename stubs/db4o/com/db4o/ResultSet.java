package com.db4o;

import java.util.ArrayList;

/**
 * Stand-in query result (see Db4oEmbedded): the objects found when the query ran.
 */
final class ResultSet<T> extends ArrayList<T> implements ObjectSet<T> {
}
