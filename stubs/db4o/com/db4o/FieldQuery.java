package com.db4o;

import com.db4o.query.Constraint;
import com.db4o.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in query node (see Db4oEmbedded). The root node holds the class constraints and every
 * node descended from it; a descended node holds its field path and the values that field must
 * equal.
 */
final class FieldQuery implements Query {

	private static final Constraint ACCEPTED = new Constraint() {
	};

	private final FileObjectContainer container;
	private final FieldQuery root;
	final List<String> path;
	final List<Class<?>> classes = new ArrayList<Class<?>>();
	final List<Object> values = new ArrayList<Object>();
	final List<FieldQuery> nodes = new ArrayList<FieldQuery>();

	FieldQuery(FileObjectContainer container) {
		this(container, null, new ArrayList<String>());
	}

	private FieldQuery(FileObjectContainer container, FieldQuery root, List<String> path) {
		this.container = container;
		this.root = root == null ? this : root;
		this.path = path;
	}

	@Override
	public Constraint constrain(Object constraint) {
		if (root == this && constraint instanceof Class) {
			classes.add((Class<?>) constraint);
		} else {
			values.add(constraint);
		}
		return ACCEPTED;
	}

	@Override
	public Query descend(String fieldName) {
		List<String> fieldPath = new ArrayList<String>(path);
		fieldPath.add(fieldName);
		FieldQuery node = new FieldQuery(container, root, fieldPath);
		root.nodes.add(node);
		return node;
	}

	@Override
	public <T> ObjectSet<T> execute() {
		return container.execute(root);
	}
}
