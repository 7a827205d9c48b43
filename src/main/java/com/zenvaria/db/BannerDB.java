/*
 * Persists BannerBean objects in a db4o file under the app files directory, through one shared
 * instance. Every method opens its own container with getDB and closes it in finally, so no
 * container outlives a call. Banners can be replaced one at a time by title, replaced as a whole
 * list, read back in full or cleared.
 */
package com.zenvaria.db;

import android.content.Context;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.DatabaseReadOnlyException;
import com.db4o.query.Predicate;
import com.zenvaria.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

public class BannerDB extends MyDB {
	private static BannerDB instance;

	private BannerDB(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return mContext.getFilesDir() + "/db4o/BannerDB2.db4o";
	}

	/**
	 * Builds the instance once and reuses it afterwards. It holds the application context so it
	 * does not keep alive whichever component asked first.
	 */
	public static BannerDB newInstance(Context context) {
		if (instance == null)
			instance = new BannerDB(context.getApplicationContext());
		return instance;
	}

	/**
	 * Replaces a banner by title: a stored banner with an equal title is deleted, then this one is
	 * stored. Only the first match is removed, and stored banners need a non-null title for the
	 * match to work.
	 */
	public synchronized void add(final BannerBean bannerBean) {
		ObjectContainer db = getDB();
		try {
			ObjectSet<BannerBean> result = db.query(new Predicate<BannerBean>() {

				private static final long serialVersionUID = 1L;

				@Override
				public boolean match(BannerBean n) {
					return n.getTitle().equals(bannerBean.getTitle());
				}
			});
			if (result.hasNext()) {
				db.delete(result.next());
			}
			db.store(bannerBean);
		} catch (DatabaseClosedException e) {
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Deletes every stored banner and then stores the list in order, so the file ends up holding
	 * exactly this list. An empty list just clears it.
	 */
	public synchronized void add(List<BannerBean> bannerBeans) {
		ObjectContainer db = getDB();
		try {
			ObjectSet<BannerBean> result = db
					.query(new Predicate<BannerBean>() {

						private static final long serialVersionUID = 1L;

						@Override
						public boolean match(BannerBean n) {
							return true;
						}
					});
			while (result.hasNext()) {
				db.delete(result.next());
			}
			for (int i = 0; i < bannerBeans.size(); i++) {
				db.store(bannerBeans.get(i));
			}
		} catch (DatabaseClosedException e) {
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	public synchronized List<BannerBean> getAll() {
		ObjectContainer db = getDB();
		List<BannerBean> banners = new ArrayList<BannerBean>();
		try {
			ObjectSet<BannerBean> result = db
					.query(new Predicate<BannerBean>() {

						private static final long serialVersionUID = 1L;

						@Override
						public boolean match(BannerBean n) {
							return true;
						}
					});
			while (result.hasNext()) {
				banners.add(result.next());
			}
		} finally {
			db.close();
		}
		return banners;
	}

	/**
	 * Removes every banner but leaves the file on disk, unlike MyDB.deleteFile.
	 */
	public synchronized void deleteAll() {
		ObjectContainer db = getDB();
		try {
			ObjectSet<BannerBean> result = db
					.query(new Predicate<BannerBean>() {

						private static final long serialVersionUID = 1L;

						@Override
						public boolean match(BannerBean n) {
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
