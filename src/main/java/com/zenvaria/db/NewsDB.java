/*
 * Stores News articles in a db4o file kept either in the files directory or, in cache mode, in the
 * cache directory. The two static factories share one instance field and swap it whenever the
 * other mode is asked for, so callers holding an older instance keep using its file. add, isExist
 * and delete match articles by article_title, while addAll replaces the whole file content. Each
 * synchronized method opens a container with getDB and closes it in finally.
 */
package com.zenvaria.db;

import android.content.Context;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.DatabaseReadOnlyException;
import com.db4o.query.Predicate;
import com.zenvaria.bean.News;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯数据库
 */
public class NewsDB extends MyDB {
	// 1,此为硬盘上的对象数据库文件 2,当前对象数据库在缓存中
	private int type;
	/**
	 * Shared by both modes: the last one asked for. Each instance keeps the file of its own type.
	 */
	private static NewsDB instance;

	/**
	 * Only 1 and 2 are passed in, and getPath treats any value other than 1 as the cache
	 * directory.
	 */
	private NewsDB(Context context, int type) {
		super(context);
		this.type = type;
	}

	@Override
	public String getPath() {
		if (type == 1) {
			return mContext.getFilesDir() + "/db4o/news2.db4o";
		} else
			return mContext.getCacheDir() + "/db4o/news2.db4o";
	}

	/**
	 * Returns the file-backed store. A new instance is created when the cache mode is active; an
	 * earlier cache instance stays on the cache-dir file.
	 */
	public static NewsDB newInstance(Context context) {
		// Switching from cache mode to file mode builds a fresh instance. For example,
		// newCacheInstance followed by newInstance gives two different objects on two files.
		if (instance == null || instance.type == 2) {
			instance = new NewsDB(context.getApplicationContext(), 1);
		}

		return instance;
	}

	/**
	 * 缓存数据库,请手动销毁
	 */
	public static NewsDB newCacheInstance(Context context) {
		// An instance handed out earlier by newInstance keeps reading the files-dir file.
		if (instance == null || instance.type != 2) {
			instance = new NewsDB(context.getApplicationContext(), 2);
		}
		return instance;
	}

	/**
	 * Deletes every stored article and then stores the list, so the file ends up holding exactly
	 * this list. An empty list clears it.
	 */
	public synchronized void addAll(final List<News> newsList) {
		ObjectContainer db = getDB();
		try {
			ObjectSet<News> result = db.query(new Predicate<News>() {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean match(News n) {
					return true;
				}
			});
			while (result.hasNext()) {
				db.delete(result.next());
			}
			for (int i = 0; i < newsList.size(); i++) {
				db.store(newsList.get(i));
			}
		} catch (DatabaseClosedException e) {
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Returns false and keeps the stored copy when an article with the same title exists. Titles
	 * are compared with equals, so stored articles need a non-null title.
	 */
	public synchronized boolean add(final News news) {
		ObjectContainer db = getDB();
		boolean flag = true;
		try {
			ObjectSet<News> result = db.query(new Predicate<News>() {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean match(News n) {
					return n.article_title.equals(news.article_title);
				}
			});
			if (result.hasNext()) {
				flag = false;
			} else
				db.store(news);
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
	 * Uses the same title match as add but stores nothing.
	 */
	public synchronized boolean isExist(final String title) {
		ObjectContainer db = getDB();
		try {
			ObjectSet<News> result = db.query(new Predicate<News>() {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean match(News n) {
					return n.article_title.equals(title);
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

	public synchronized List<News> getAll() {
		ObjectContainer db = getDB();
		List<News> data = new ArrayList<News>();
		try {
			ObjectSet<News> result = db.query(new Predicate<News>() {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean match(News n) {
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
	 * Removes only the first article with this title and returns whether one was found.
	 */
	public synchronized boolean delete(final String title) {
		boolean flag = false;
		ObjectContainer db = getDB();
		try {
			ObjectSet<News> result = db.query(new Predicate<News>() {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean match(News n) {
					return n.article_title.equals(title);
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

	/**
	 * Clears the file of whichever mode this instance uses.
	 */
	public synchronized void deleteAll() {
		ObjectContainer db = getDB();
		try {
			ObjectSet<News> result = db.query(new Predicate<News>() {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean match(News n) {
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
