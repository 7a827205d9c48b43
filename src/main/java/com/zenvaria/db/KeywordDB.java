/*
 * Keeps search keywords in a db4o file as a recent-history list. add moves a keyword to the top by
 * deleting every stored entry with the same text and storing the new one. Its date then decides
 * its place when getAll sorts newest first. Each synchronized call opens and closes its own
 * container.
 */
package com.zenvaria.db;

import android.content.Context;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.DatabaseReadOnlyException;
import com.db4o.query.Predicate;
import com.zenvaria.bean.Keyword;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class KeywordDB extends MyDB {
	private static KeywordDB instance;

	private KeywordDB(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return mContext.getFilesDir() + "/db4o/keyword.db4o";
	}

	public static KeywordDB newInstance(Context context) {
		if (instance == null)
			instance = new KeywordDB(context.getApplicationContext());
		return instance;
	}

	/**
	 * All older copies of the same text are removed, so each keyword appears once.
	 */
	public synchronized void add(final Keyword key) {
		ObjectContainer db = getDB();
		try {
			ObjectSet<Keyword> result = db.query(new Predicate<Keyword>() {
				@Override
				public boolean match(Keyword n) {
					return n.keyword.equals(key.keyword);
				}
			});
			while (result.hasNext()) {
				db.delete(result.next());
			}
			db.store(key);
		} catch (DatabaseClosedException e) {
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Newest keywords first, at most eight.
	 */
	public synchronized List<Keyword> getAll() {
		ObjectContainer db = getDB();
		List<Keyword> kwBeans = new ArrayList<Keyword>();
		try {
			ObjectSet<Keyword> result = db.query(new Predicate<Keyword>() {
				@Override
				public boolean match(Keyword n) {
					return true;
				}
			}, new Comparator<Keyword>() {

				// Sorts by date, newest first: a later date gives -1 so it comes first, and equal
				// times give 0.
				@Override
				public int compare(Keyword lhs, Keyword rhs) {
					return lhs.date.getTime() > rhs.date.getTime() ? -1
							: lhs.date.getTime() == rhs.date.getTime() ? 0 : 1;
				}
			});
			while (result.hasNext()) {
				kwBeans.add(result.next());
				// Stops once the eighth keyword is added, so ten stored entries yield the eight
				// newest. The finally block still closes the container.
				if (kwBeans.size() > 7) {
					return kwBeans;
				}
			}
		} finally {
			db.close();
		}
		return kwBeans;
	}

	public synchronized void deleteAll() {
		ObjectContainer db = getDB();
		try {
			ObjectSet<Keyword> result = db.query(new Predicate<Keyword>() {
				@Override
				public boolean match(Keyword n) {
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
