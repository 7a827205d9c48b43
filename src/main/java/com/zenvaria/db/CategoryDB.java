/*
 * Keeps categories in a db4o file under the files directory through one shared instance, opening
 * and closing a container on each synchronized call.
 */
package com.zenvaria.db;

import android.content.Context;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.DatabaseReadOnlyException;
import com.db4o.query.Predicate;
import com.zenvaria.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDB extends MyDB {
	private static CategoryDB instance;

	private CategoryDB(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return mContext.getFilesDir() + "/db4o/Category3DB.db4o";
	}

	public static CategoryDB newInstance(Context context) {
		if (instance == null)
			instance = new CategoryDB(context.getApplicationContext());
		return instance;
	}

	/**
	 * Stores the list object itself, and db4o also stores the new Category objects it references,
	 * which getAll then finds by class. Nothing is deleted first, so categories from earlier calls
	 * stay beside these.
	 */
	public synchronized void add(final List<Category> categories) {
		ObjectContainer db = getDB();
		try {
			db.store(categories);
		} catch (DatabaseClosedException e) {
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	public synchronized List<Category> getAll() {
		ObjectContainer db = getDB();
		List<Category> data = new ArrayList<Category>();
		try {
			ObjectSet<Category> result = db.query(new Predicate<Category>() {
				@Override
				public boolean match(Category n) {
					return true;
				}
			});
			while (result.hasNext()) {
				data.add(result.next());
			}
		} finally {
			db.close();
		}
		return data;
	}

	/**
	 * Deletes each stored Category. The stored list objects are not matched by this query.
	 */
	public synchronized void deleteAll() {
		ObjectContainer db = getDB();
		try {
			ObjectSet<Category> result = db.query(new Predicate<Category>() {
				@Override
				public boolean match(Category n) {
					return true;
				}
			});
			while (result.hasNext()) {
				db.delete(result.next());
			}
		} finally {
			db.close();
		}
	}
}
