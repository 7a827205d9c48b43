/*
 * Stand-in for db4o's Db4oEmbedded (db4o is served by no registry here), written for this project
 * from its caller com.zenvaria.db.MyDB; not the library's code.
 */
package com.db4o;

import com.db4o.config.CommonConfiguration;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.config.ObjectClass;

public class Db4oEmbedded {

	public static EmbeddedConfiguration newConfiguration() {
		return new Configuration();
	}

	/**
	 * Opens the store kept in the file at path; a missing file is an empty store, and the file is
	 * written when the container is closed after a change.
	 */
	public static EmbeddedObjectContainer openFile(EmbeddedConfiguration config, String path) {
		return new JsonFileContainer(path);
	}

	/**
	 * Cascading needs no setting here: each stored object is written together with everything it
	 * references, and deleting it removes all of that.
	 */
	private static class Configuration implements EmbeddedConfiguration, CommonConfiguration,
			ObjectClass {

		@Override
		public CommonConfiguration common() {
			return this;
		}

		@Override
		public ObjectClass objectClass(Object clazz) {
			return this;
		}

		@Override
		public void cascadeOnUpdate(boolean flag) {
		}

		@Override
		public void cascadeOnDelete(boolean flag) {
		}
	}
}
