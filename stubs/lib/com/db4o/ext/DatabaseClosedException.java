/*
 * Stand-in for db4o's DatabaseClosedException (db4o is served by no registry here), written for
 * this project from its callers; not the library's code.
 */
package com.db4o.ext;

/**
 * Thrown by a container that has been closed.
 */
public class DatabaseClosedException extends RuntimeException {
}
