/*
 * Stand-in for db4o's DatabaseReadOnlyException (db4o is served by no registry here), written for
 * this project from its callers; not the library's code. The callers catch it; this stand-in has
 * no read-only mode, so nothing throws it.
 */
package com.db4o.ext;

public class DatabaseReadOnlyException extends RuntimeException {
}
