/*
 * Keeps a single signed-in User in a db4o file and mirrors it in the static field user. add
 * replaces the stored user, get reads it back and refreshes the field, and deleteAll empties the
 * file. Each call opens and closes its own container.
 */
package com.zenvaria.db;

import android.content.Context;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.DatabaseReadOnlyException;
import com.db4o.query.Predicate;
import com.zenvaria.bean.User;

public class UserDB extends MyDB {
	private static UserDB instance;
	/**
	 * Written only by add and get, so deleteAll leaves it as it was.
	 */
	public static User user;

	private UserDB(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return mContext.getFilesDir() + "/db4o/user_info.db4o";
	}

	public static UserDB newInstance(Context context) {
		if (instance == null)
			instance = new UserDB(context.getApplicationContext());
		return instance;
	}

	/**
	 * Replaces the stored user with this one. Returns false when the file cannot be opened or
	 * the user not stored.
	 */
	public synchronized boolean add(final User user) {
		// The outer catch also covers getDB itself, so a file that cannot be opened yields false
		// instead of an exception.
		try {
			ObjectContainer db = getDB();
			boolean flag = true;
			try {
				ObjectSet<User> result = db.query(new Predicate<User>() {
					@Override
					public boolean match(User n) {
						return true;
					}
				});
				// Only the first stored user is deleted. Because add is the only writer and always
				// deletes before storing, at most one user is stored.
				if (result.hasNext()) {
					db.delete(result.next());
				}
				UserDB.user = user;
				db.store(user);
			} catch (DatabaseClosedException e) {
				flag = false;
				e.printStackTrace();
			} catch (DatabaseReadOnlyException e) {
				flag = false;
				e.printStackTrace();
			} finally {
				db.close();
			}
			return flag;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns null when no user is stored or the file cannot be read. A user that is found also
	 * becomes UserDB.user.
	 */
	public synchronized User get() {
		try {
			ObjectContainer db = getDB();
			try {
				ObjectSet<User> result = db.query(new Predicate<User>() {
					@Override
					public boolean match(User n) {
						return true;
					}
				});

				if (result.hasNext()) {
					user = result.next();
					return user;
				}
			} catch (DatabaseClosedException e) {
				e.printStackTrace();
			} catch (DatabaseReadOnlyException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public synchronized void deleteAll() {
		try {
			ObjectContainer db = getDB();
			try {
				ObjectSet<User> result = db.query(new Predicate<User>() {
					@Override
					public boolean match(User n) {
						return true;
					}
				});
				while (result.hasNext()) {
					db.delete(result.next());
				}
			} finally {
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
