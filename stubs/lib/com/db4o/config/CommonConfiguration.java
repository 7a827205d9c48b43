/*
 * Stand-in for db4o's CommonConfiguration (db4o is served by no registry here), written for this
 * project from its caller com.zenvaria.db.MyDB; not the library's code.
 */
package com.db4o.config;

public interface CommonConfiguration {

	/**
	 * The settings for one class; the callers pass a Class.
	 */
	ObjectClass objectClass(Object clazz);
}
