/*
 * Stores Product records in a db4o file under the files directory through one shared instance,
 * matching records by the goods_id field. add refuses an id that is already present, and isExist
 * and delete look records up by id. getAll and deleteAll work over the whole file. Each
 * synchronized call opens a container with getDB and closes it in finally.
 */
package com.zenvaria.db;

import android.content.Context;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.DatabaseReadOnlyException;
import com.db4o.query.Predicate;
import com.zenvaria.bean.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductDB extends MyDB {
	private static ProductDB instance;

	private ProductDB(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return mContext.getFilesDir() + "/db4o/Product3DB.db4o";
	}

	public static ProductDB newInstance(Context context) {
		if (instance == null)
			instance = new ProductDB(context.getApplicationContext());
		return instance;
	}

	/**
	 * Stores the product only when no stored Product has the same goods_id. Otherwise it returns
	 * false and keeps the stored one, so a second add of goods_id 7 returns false.
	 */
	public synchronized boolean add(final Product product) {
		ObjectContainer db = getDB();
		boolean flag = true;
		try {
			ObjectSet<Product> result = db.query(new Predicate<Product>() {
				@Override
				public boolean match(Product n) {
					return n.goods_id == product.goods_id;
				}
			});
			if (result.hasNext()) {
				flag = false;
			} else
				db.store(product);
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
	 * A match returns true right away, and the finally block still closes the container.
	 */
	public synchronized boolean isExist(final int id) {
		ObjectContainer db = getDB();
		try {
			ObjectSet<Product> result = db.query(new Predicate<Product>() {
				@Override
				public boolean match(Product n) {
					return n.goods_id == id;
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
	 * Returns false only when no product has this id. Otherwise the first match is deleted and the
	 * method returns true after the container is closed.
	 */
	public synchronized boolean delete(final int id) {
		ObjectContainer db = getDB();
		try {
			ObjectSet<Product> result = db.query(new Predicate<Product>() {
				@Override
				public boolean match(Product n) {
					return n.goods_id == id;
				}
			});
			if (result.hasNext()) 
				db.delete(result.next());
			else
				return false;
		} catch (DatabaseClosedException e) {
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return true;
	}

	public synchronized List<Product> getAll() {
		ObjectContainer db = getDB();
		List<Product> data = new ArrayList<Product>();
		try {
			ObjectSet<Product> result = db.query(new Predicate<Product>() {
				@Override
				public boolean match(Product n) {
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
	 * Empties the file of products but leaves the file on disk.
	 */
	public synchronized void deleteAll() {
		ObjectContainer db = getDB();
		try {
			ObjectSet<Product> result = db.query(new Predicate<Product>() {
				@Override
				public boolean match(Product n) {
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
