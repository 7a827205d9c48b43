/*
 * Stand-in for db4o's ObjectClass (db4o is served by no registry here), written for this project
 * from its caller com.zenvaria.db.MyDB; not the library's code.
 */
package com.db4o.config;

public interface ObjectClass {

	void cascadeOnUpdate(boolean flag);

	void cascadeOnDelete(boolean flag);
}
