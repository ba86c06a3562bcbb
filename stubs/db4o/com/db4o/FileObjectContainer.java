/*
 * Keeps the stored objects in memory and, on each commit, writes them all to the file as a JSON
 * array of class name plus field snapshot, through a temp file and a move; db4o keeps its own file
 * format instead. db4o stores each object reached from a stored object as an object of its own.
 * Here those objects are only copied into their holder's snapshot, so query(Class) finds only
 * objects that were passed to store.
 */
package com.db4o;

import com.db4o.config.Configuration;
import com.db4o.ext.ExtObjectContainer;
import com.db4o.query.Query;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in store kept in one file (see Db4oEmbedded). Each stored object is held with a snapshot
 * of its fields taken when it was stored (Java field names; static and transient fields are not
 * stored). Queries compare those snapshots and return the stored objects themselves; commit
 * writes every snapshot with its class name to the file.
 */
final class FileObjectContainer implements ExtObjectContainer {

	private static final String CLASS_KEY = "class";
	private static final String FIELDS_KEY = "fields";

	/** Dates are kept as their millis, so they come back exactly. */
	private static final TypeAdapter<Date> DATE_AS_MILLIS = new TypeAdapter<Date>() {
		@Override
		public void write(JsonWriter out, Date value) throws IOException {
			if (value == null) {
				out.nullValue();
			} else {
				out.value(value.getTime());
			}
		}

		@Override
		public Date read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			return new Date(in.nextLong());
		}
	};

	private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, DATE_AS_MILLIS).create();
	private final File file;
	private final List<Stored> stored = new ArrayList<Stored>();
	private final Settings settings = new Settings();

	FileObjectContainer(File file) {
		this.file = file;
		if (file.exists()) {
			load();
		} else {
			commit();
		}
	}

	@Override
	public synchronized void store(Object obj) {
		Stored entry = find(obj);
		if (entry == null) {
			stored.add(new Stored(obj, fieldsOf(obj)));
		} else {
			// Takes a new snapshot of the whole object graph. db4o, on a repeat store, by default
			// updates only this object's own fields unless cascadeOnUpdate is set.
			entry.fields = fieldsOf(obj);
		}
	}

	@Override
	public synchronized void delete(Object obj) {
		Stored entry = find(obj);
		if (entry != null) {
			// Objects copied into this snapshot go with it. db4o by default deletes only this
			// object unless cascadeOnDelete is set.
			stored.remove(entry);
		}
	}

	@Override
	public synchronized void commit() {
		JsonArray objects = new JsonArray();
		for (Stored entry : stored) {
			JsonObject record = new JsonObject();
			record.addProperty(CLASS_KEY, entry.object.getClass().getName());
			record.add(FIELDS_KEY, entry.fields);
			objects.add(record);
		}
		File temp = new File(file.getPath() + ".tmp");
		try {
			try (Writer writer = Files.newBufferedWriter(temp.toPath(), StandardCharsets.UTF_8)) {
				gson.toJson(objects, writer);
			}
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write the store " + file, e);
		}
	}

	@Override
	public synchronized <T> ObjectSet<T> query(Class<T> clazz) {
		ResultSet<T> result = new ResultSet<T>();
		for (Stored entry : stored) {
			if (clazz.isInstance(entry.object)) {
				result.add(clazz.cast(entry.object));
			}
		}
		return result;
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T> ObjectSet<T> queryByExample(Object example) {
		// Only the example's non-null fields, and its primitives that are not 0 / false, must match.
		JsonObject wanted = new JsonObject();
		for (Field field : fields(example.getClass())) {
			Object value = get(field, example);
			if (value != null && !isPrimitiveDefault(field, value)) {
				wanted.add(field.getName(), gson.toJsonTree(value, field.getGenericType()));
			}
		}
		ResultSet<T> result = new ResultSet<T>();
		for (Stored entry : stored) {
			if (example.getClass().isInstance(entry.object) && matches(entry.fields, wanted)) {
				result.add((T) entry.object);
			}
		}
		return result;
	}

	@Override
	public Query query() {
		return new FieldQuery(this);
	}

	@Override
	public ExtObjectContainer ext() {
		return this;
	}

	@Override
	public Configuration configure() {
		return settings;
	}

	@SuppressWarnings("unchecked")
	synchronized <T> ObjectSet<T> execute(FieldQuery root) {
		ResultSet<T> result = new ResultSet<T>();
		for (Stored entry : stored) {
			if (isKept(entry, root)) {
				result.add((T) entry.object);
			}
		}
		return result;
	}

	private boolean isKept(Stored entry, FieldQuery root) {
		for (Class<?> clazz : root.classes) {
			if (!clazz.isInstance(entry.object)) {
				return false;
			}
		}
		List<FieldQuery> nodes = new ArrayList<FieldQuery>(root.nodes);
		nodes.add(root);
		for (FieldQuery node : nodes) {
			JsonElement actual = entry.fields;
			for (String name : node.path) {
				actual = actual != null && actual.isJsonObject() ? actual.getAsJsonObject().get(name) : null;
			}
			for (Object value : node.values) {
				if (actual == null || !gson.toJsonTree(value).equals(actual)) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean matches(JsonObject fields, JsonObject wanted) {
		for (Map.Entry<String, JsonElement> field : wanted.entrySet()) {
			if (!field.getValue().equals(fields.get(field.getKey()))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isPrimitiveDefault(Field field, Object value) {
		if (!field.getType().isPrimitive()) {
			return false;
		}
		if (value instanceof Boolean) {
			return !((Boolean) value);
		}
		if (value instanceof Character) {
			return (Character) value == 0;
		}
		return ((Number) value).doubleValue() == 0;
	}

	private Stored find(Object obj) {
		for (Stored entry : stored) {
			if (entry.object == obj) {
				return entry;
			}
		}
		return null;
	}

	private void load() {
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
				JsonObject record = element.getAsJsonObject();
				Class<?> clazz = Class.forName(record.get(CLASS_KEY).getAsString(), true, getClass().getClassLoader());
				JsonObject fields = record.getAsJsonObject(FIELDS_KEY);
				stored.add(new Stored(objectOf(clazz, fields), fields));
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot read the store " + file, e);
		}
	}

	private JsonObject fieldsOf(Object obj) {
		JsonObject fields = new JsonObject();
		for (Field field : fields(obj.getClass())) {
			if (!fields.has(field.getName())) {
				fields.add(field.getName(), gson.toJsonTree(get(field, obj), field.getGenericType()));
			}
		}
		return fields;
	}

	private Object objectOf(Class<?> clazz, JsonObject fields) {
		// Gson makes the instance the way it would for an empty JSON object, then each field is set.
		Object obj = gson.fromJson(new JsonObject(), clazz);
		for (Field field : fields(clazz)) {
			JsonElement value = fields.get(field.getName());
			if (value != null) {
				try {
					field.set(obj, gson.fromJson(value, field.getGenericType()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return obj;
	}

	private static Object get(Field field, Object obj) {
		try {
			return field.get(obj);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stored fields of a class: its own first, then its superclasses', static and transient left out. */
	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/** A stored object and its fields as they were when it was last stored. */
	private static final class Stored {
		final Object object;
		JsonObject fields;

		Stored(Object object, JsonObject fields) {
			this.object = object;
			this.fields = fields;
		}
	}
}
