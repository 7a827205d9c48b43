/*
 * Part of the db4o stand-in (db4o is served by no registry here), written for this project from
 * the callers in com.zenvaria.db; not the library's code. The file holds one JSON line per stored
 * object: {"class": its class name, "object": the object as Gson writes it}.
 */
package com.db4o;

import com.db4o.ext.DatabaseClosedException;
import com.db4o.query.Predicate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Reads the whole file when opened and keeps the objects in memory; close() writes the file back
 * when something was stored or deleted. Objects handed out are the kept instances, so storing or
 * deleting them acts on their entries (identity, as in one open container).
 */
class JsonFileContainer implements EmbeddedObjectContainer {

	/** Dates as milliseconds, so that they come back exact. */
	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
				@Override
				public void write(JsonWriter out, Date value) throws IOException {
					out.value(value.getTime());
				}

				@Override
				public Date read(JsonReader in) throws IOException {
					return new Date(in.nextLong());
				}
			}.nullSafe())
			.serializeSpecialFloatingPointValues()
			.create();

	private final File file;
	/** The stored objects in storing order, and beside each the line written for it. */
	private final List<Object> objects = new ArrayList<Object>();
	private final List<String> lines = new ArrayList<String>();
	private boolean changed;
	private boolean closed;

	JsonFileContainer(String path) {
		file = new File(path);
		if (file.exists())
			read();
	}

	@Override
	public void store(Object obj) {
		checkOpen();
		if (obj instanceof Collection) {
			for (Object element : (Collection<?>) obj)
				store(element);
			return;
		}
		JsonObject line = new JsonObject();
		line.addProperty("class", obj.getClass().getName());
		line.add("object", GSON.toJsonTree(obj));
		int i = indexOf(obj);
		if (i < 0) {
			objects.add(obj);
			lines.add(line.toString());
		} else {
			lines.set(i, line.toString());
		}
		changed = true;
	}

	@Override
	public void delete(Object obj) {
		checkOpen();
		int i = indexOf(obj);
		if (i >= 0) {
			objects.remove(i);
			lines.remove(i);
			changed = true;
		}
	}

	@Override
	public <Extent> ObjectSet<Extent> query(Predicate<Extent> predicate) {
		return query(predicate, null);
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <Extent> ObjectSet<Extent> query(Predicate<Extent> predicate, Comparator<Extent> comparator) {
		checkOpen();
		Class<?> extent = extentOf(predicate);
		final List<Extent> found = new ArrayList<Extent>();
		for (Object candidate : objects) {
			if (!extent.isInstance(candidate))
				continue;
			try {
				if (((Predicate) predicate).match(candidate))
					found.add((Extent) candidate);
			} catch (ClassCastException e) {
				// Type argument unknown: a candidate of another class.
				if (extent != Object.class)
					throw e;
			}
		}
		if (comparator != null)
			Collections.sort(found, comparator);
		return new ObjectSet<Extent>() {
			private int next;

			@Override
			public boolean hasNext() {
				return next < found.size();
			}

			@Override
			public Extent next() {
				return found.get(next++);
			}
		};
	}

	@Override
	public boolean close() {
		if (closed)
			return false;
		closed = true;
		if (changed)
			write();
		return true;
	}

	/**
	 * The type argument of the predicate's anonymous class, or Object when it cannot be read.
	 */
	private static Class<?> extentOf(Predicate<?> predicate) {
		Type type = predicate.getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType) {
			Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
			if (argument instanceof ParameterizedType)
				argument = ((ParameterizedType) argument).getRawType();
			if (argument instanceof Class)
				return (Class<?>) argument;
		}
		return Object.class;
	}

	private int indexOf(Object obj) {
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) == obj)
				return i;
		}
		return -1;
	}

	private void checkOpen() {
		if (closed)
			throw new DatabaseClosedException();
	}

	/**
	 * A line whose class no longer exists is dropped.
	 */
	private void read() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() == 0)
						continue;
					JsonObject entry = JsonParser.parseString(line).getAsJsonObject();
					Class<?> clazz;
					try {
						clazz = Class.forName(entry.get("class").getAsString());
					} catch (ClassNotFoundException e) {
						continue;
					}
					objects.add(GSON.fromJson(entry.get("object"), clazz));
					lines.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + file, e);
		}
	}

	/**
	 * Writes a new file beside the old one and renames it over the old one.
	 */
	private void write() {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
			try {
				for (String line : lines) {
					writer.write(line);
					writer.write('\n');
				}
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("cannot write " + file, e);
		}
		if (!tmp.renameTo(file))
			throw new RuntimeException("cannot write " + file);
	}
}
