/*
 * Stores Goods in a db4o file, using the goods id to find records, through one shared instance.
 * add keeps the first record for an id and rejects later ones. isExist and delete look records up
 * by id, while getAll and deleteAll cover the whole file. Every synchronized method opens a
 * container with getDB and closes it in finally.
 */
package com.zenvaria.db;

import android.content.Context;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.DatabaseReadOnlyException;
import com.db4o.query.Predicate;
import com.zenvaria.bean.Goods;

import java.util.ArrayList;
import java.util.List;

public class GoodsDB extends MyDB {
	private static GoodsDB instance;

	private GoodsDB(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return mContext.getFilesDir() + "/db4o/GoodsDB.db4o";
	}

	public static GoodsDB newInstance(Context context) {
		if (instance == null)
			instance = new GoodsDB(context.getApplicationContext());
		return instance;
	}

	/**
	 * Returns false and stores nothing when a Goods with the same id is already stored, so an
	 * existing record is never overwritten here. For example, adding id 12 twice keeps the first
	 * copy and returns false the second time.
	 */
	public synchronized boolean add(final Goods goods) {
		ObjectContainer db = getDB();
		boolean flag = true;
		try {
			ObjectSet<Goods> result = db.query(new Predicate<Goods>() {
				@Override
				public boolean match(Goods n) {
					return n.getGoods_id() == goods.getGoods_id();
				}
			});
			if (result.hasNext()) {
				flag = false;
			} else
				db.store(goods);
		} catch (DatabaseClosedException e) {
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return flag;
	}

	/**
	 * When a match returns true early, the finally block still closes the container.
	 */
	public synchronized boolean isExist(final int id) {
		ObjectContainer db = getDB();
		try {
			ObjectSet<Goods> result = db.query(new Predicate<Goods>() {
				@Override
				public boolean match(Goods n) {
					return n.getGoods_id() == id;
				}
			});

			if (result.hasNext()) {
				return true;
			}
		} catch (DatabaseClosedException e) {
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return false;
	}

	/**
	 * Deletes only the first record with this id and reports whether one was found.
	 */
	public synchronized boolean delete(final int id) {
		boolean flag = false;
		ObjectContainer db = getDB();
		try {
			ObjectSet<Goods> result = db.query(new Predicate<Goods>() {
				@Override
				public boolean match(Goods n) {
					return n.getGoods_id() == id;
				}
			});
			if (result.hasNext()) {
				db.delete(result.next());
				flag = true;
			}
		} catch (DatabaseClosedException e) {
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return flag;
	}

	public synchronized List<Goods> getAll() {
		ObjectContainer db = getDB();
		List<Goods> data = new ArrayList<Goods>();
		try {
			ObjectSet<Goods> result = db.query(new Predicate<Goods>() {
				@Override
				public boolean match(Goods n) {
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
	 * Clears every Goods record but leaves the file in place.
	 */
	public synchronized void deleteAll() {
		ObjectContainer db = getDB();
		try {
			ObjectSet<Goods> result = db.query(new Predicate<Goods>() {
				@Override
				public boolean match(Goods n) {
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
