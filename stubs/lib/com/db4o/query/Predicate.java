/*
 * Stand-in for db4o's Predicate (db4o is served by no registry here), written for this project
 * from its callers; not the library's code.
 */
package com.db4o.query;

import java.io.Serializable;

/**
 * A query: subclassed anonymously as new Predicate<Type>() {...}; the container offers match() the
 * stored objects of Type.
 */
public abstract class Predicate<ExtentType> implements Serializable {

	public abstract boolean match(ExtentType candidate);
}
