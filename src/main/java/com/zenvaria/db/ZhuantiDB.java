/*
 * Keeps Zhuanti objects in a db4o file through one shared instance. Each public method is
 * synchronized, takes a container from getDB, runs a Predicate query and closes that container in
 * finally, so no container is kept between calls. add(Zhuanti) swaps out the stored object with
 * the same pid, while add(List) and deleteAll first remove every stored Zhuanti.
 */
package com.zenvaria.db;

import android.content.Context;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.DatabaseReadOnlyException;
import com.db4o.query.Predicate;
import com.zenvaria.bean.Zhuanti;

import java.util.ArrayList;
import java.util.List;

public class ZhuantiDB extends MyDB {

	private ZhuantiDB(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return mContext.getFilesDir() + "/db4o/zhuanti2DB.db4o";
	}

	private static ZhuantiDB instance;

	/**
	 * The first call caches an instance built on the application context; later calls return it
	 * whatever Context they pass.
	 */
	public static ZhuantiDB newInstance(Context context) {
		if (instance == null) {
			instance = new ZhuantiDB(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void add(final Zhuanti zhuanti) {
		ObjectContainer db = getDB();
		try {
			// Only the first object whose pid matches is deleted before the new one is stored.
			ObjectSet<Zhuanti> result = db.query(new Predicate<Zhuanti>() {
				public boolean match(Zhuanti n) {
					return n.pid == zhuanti.pid;
				}
			});
			if (result.hasNext())
				db.delete(result.next());
			db.store(zhuanti);
		} catch (DatabaseClosedException e) {
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	public synchronized void add(final List<Zhuanti> list) {
		ObjectContainer db = getDB();
		try {
			// Matches everything, so the list replaces the whole stored set; an empty list leaves
			// nothing stored.
			ObjectSet<Zhuanti> result = db.query(new Predicate<Zhuanti>() {
				public boolean match(Zhuanti n) {
					return true;
				}
			});
			while (result.hasNext())
				db.delete(result.next());

			for (int i = 0; i < list.size(); i++) {
				db.store(list.get(i));
			}

		} catch (DatabaseClosedException e) {
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	public synchronized List<Zhuanti> getAll() {
		ObjectContainer db = getDB();
		List<Zhuanti> list = new ArrayList<Zhuanti>();
		try {
			ObjectSet<Zhuanti> result = db.query(new Predicate<Zhuanti>() {
				public boolean match(Zhuanti n) {
					return true;
				}
			});
			while (result.hasNext()) {
				list.add(result.next());
			}
		} finally {
			// With no catch here, query errors reach the caller after the container is closed.
			db.close();
		}
		return list;
	}

	public synchronized void deleteAll() {
		ObjectContainer db = getDB();
		try {
			ObjectSet<Zhuanti> all = db.query(new Predicate<Zhuanti>() {
				public boolean match(Zhuanti n) {
					return true;
				}
			});
			while (all.hasNext()) {
				db.delete(all.next());
			}
		} finally {
			db.close();
		}
	}
}
