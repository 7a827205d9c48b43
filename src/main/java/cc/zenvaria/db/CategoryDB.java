/*
 * Keeps product categories in a local db4o file under the app's files directory. One shared
 * instance is built from the application context on the first newInstance call. Each method opens
 * the container with getDB, does its work and closes it in a finally block. All three are
 * synchronized on that instance, so their open-work-close cycles do not overlap.
 */
package cc.zenvaria.db;

import android.content.Context;

import cc.jalnevan.beans.Category;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.DatabaseReadOnlyException;
import com.db4o.query.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储本地数据库
 */
@Deprecated
public class CategoryDB extends MyDB
{

	private CategoryDB(Context context) {
		super(context);
	}

	private static CategoryDB instance = null;

 	@Override
	public String getPath()
	{
		return mContext.getFilesDir()+"/db4o/CategoryDB.db4o";
	}

	public static CategoryDB newInstance(Context c)
	{
		if (instance == null)
		{
			instance = new CategoryDB(c.getApplicationContext());

		}
		return instance;

	}

	public synchronized	void	add(List<Category>	categories)
	{
		// The whole list goes to a single store call. Closed or read-only database errors are
		// printed and swallowed, and the container is still closed.
		ObjectContainer db=getDB();
		try
		{
			db.store(categories);
		} catch (DatabaseClosedException e)
		{
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e)
		{
			e.printStackTrace();
		}finally{
			db.close();
		}
	}

	public synchronized	List<Category>	getAll()
	{
		ObjectContainer db=getDB();
		try
		{
			// Results are copied into a plain list before the finally block closes the container.
			List<Category> list=new ArrayList<Category>();
			ObjectSet<Category> set = db.query(new Predicate<Category>()
			{
				public boolean match(Category arg0)
				{
					return true;
				}
			});
			while (set.hasNext())
			{
				list.add(set.next());
			}
			return list;
		}finally{
			db.close();
		}
	}

	public synchronized void deleteAll()
	{
		ObjectContainer db=getDB();
		try
		{
			ObjectSet<Category> set = db.query(new Predicate<Category>()
			{
				public boolean match(Category arg0)
				{
					return true;
				}
			});
			while (set.hasNext())
			{
				Category c = set.next();
				db.delete(c);
			}
		} finally
		{
			db.close();
		}

	}

}
