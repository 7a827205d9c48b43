/*
 * Stand-in for db4o's EmbeddedObjectContainer (db4o is served by no registry here), written for
 * this project from its callers; not the library's code. The type Db4oEmbedded.openFile returns.
 */
package com.db4o;

public interface EmbeddedObjectContainer extends ObjectContainer {
}
