/*
 * Stand-in for db4o's ObjectSet (db4o is served by no registry here), written for this project
 * from its callers; not the library's code. The callers only walk it with hasNext()/next().
 */
package com.db4o;

public interface ObjectSet<Item> {

	boolean hasNext();

	Item next();
}
