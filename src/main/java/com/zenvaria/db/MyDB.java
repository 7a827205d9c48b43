/*
 * Base class for the db4o stores. It makes sure the db4o folders exist and opens a container on
 * the file that each subclass names in getPath.
 */
package com.zenvaria.db;

import android.content.Context;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.config.EmbeddedConfiguration;

import java.io.File;

public abstract class MyDB {
	protected Context mContext;
	final static String DB4OFILEDIR = "/db4o";

	public MyDB(Context context) {
		mContext = context;
		// Subclass paths sit in these folders under the files and cache directories, and the
		// folder has to exist before db4o can create a file inside it.
		File file = new File(mContext.getFilesDir() + DB4OFILEDIR);
		if (!file.exists()) {
			file.mkdir();
		}
		File cache = new File(mContext.getCacheDir() + DB4OFILEDIR);
		if (!cache.exists()) {
			cache.mkdir();
		}
	}

	public abstract String getPath();

	/**
	 * Opens a new container on every call. The caller owns it and must close it, as the subclasses
	 * do in finally.
	 */
	public ObjectContainer getDB() {
		return Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), getPath());
	}

	public ObjectContainer getCascadeUpdateDB(Class entityClass) {
		EmbeddedConfiguration configuration = Db4oEmbedded.newConfiguration();
		configuration.common().objectClass(entityClass)
				.cascadeOnUpdate(true);
		return Db4oEmbedded.openFile(configuration, getPath());
	}
	
	public ObjectContainer getCascadeDeleteDB(Class entityClass) {
		EmbeddedConfiguration configuration = Db4oEmbedded.newConfiguration();
		configuration.common().objectClass(entityClass)
				.cascadeOnDelete(true);
		return Db4oEmbedded.openFile(configuration, getPath());
	}

	/**
	 * 删除数据库文件
	 */
	public void deleteFile() {
		File file = new File(getPath());
		if (file.exists()) {
			file.delete();
		}
	}
}
