/*
 * Stand-in for db4o's ObjectContainer (db4o is served by no registry here), written for this
 * project from its callers in com.zenvaria.db; not the library's code.
 */
package com.db4o;

import com.db4o.query.Predicate;

import java.util.Comparator;

/**
 * An open object store. Every method throws DatabaseClosedException once close() has been called.
 */
public interface ObjectContainer {

	/**
	 * Keeps the object. Storing again an object that this container handed out or stored updates
	 * it. A collection is not kept itself: each of its elements is stored.
	 */
	void store(Object obj);

	/**
	 * Removes an object that this container handed out or stored; others are ignored.
	 */
	void delete(Object obj);

	/**
	 * The stored objects of the predicate's type for which match() is true, in storing order. The
	 * result is a snapshot, so the caller may delete the objects while it iterates.
	 */
	<Extent> ObjectSet<Extent> query(Predicate<Extent> predicate);

	/**
	 * Like query(Predicate), ordered by the comparator.
	 */
	<Extent> ObjectSet<Extent> query(Predicate<Extent> predicate, Comparator<Extent> comparator);

	/**
	 * Writes what changed to the file. Returns false when the container was already closed.
	 */
	boolean close();
}
