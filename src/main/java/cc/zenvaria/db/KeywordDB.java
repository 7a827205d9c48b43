/*
 * Keeps recent search keywords in a local db4o file through one shared instance built from the
 * application context. add first deletes stored entries with the same text, so each keyword is
 * kept once, as its latest record. getAll returns only the newest few, newest first. Each method
 * opens the container, does its work and closes it in finally.
 */
package cc.zenvaria.db;

import android.content.Context;

import cc.jalnevan.beans.Keyword;

import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseClosedException;
import com.db4o.ext.DatabaseReadOnlyException;
import com.db4o.query.Predicate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class KeywordDB extends MyDB
{

	private KeywordDB(Context context)
	{
		super(context);
	}

	private static KeywordDB instance=null;

	@Override
	public String getPath()
	{
		return mContext.getFilesDir()+"/db4o/keyword.db4o";
	}

	public	static	 KeywordDB	newInstance(Context ctx)
	{
		if(instance==null)
		{
			instance = new KeywordDB(ctx.getApplicationContext());
		}
		return	instance;
	}
	
	public	synchronized	void	add(final Keyword	key)
	{
		ObjectContainer	ob	=	getDB();
		try
		{
			ObjectSet<Keyword> query = ob.query(new Predicate<Keyword>()
			{
				@Override
				public boolean match(Keyword arg0)
				{
					// Entries are matched by text, not identity, so adding an existing keyword
					// replaces the old entry instead of duplicating it.
					return	arg0.keyword.equals(key.keyword);
				}
			});
			while(query.hasNext())
			{
				ob.delete(	query.next());
			}
			
			ob.store(key);
		} catch (DatabaseClosedException e)
		{
			e.printStackTrace();
		} catch (DatabaseReadOnlyException e)
		{
			e.printStackTrace();
		}finally{
			ob.close();
		}
	}
	
	public	synchronized	List<Keyword>	getAll()
	{
		ObjectContainer	ob	=	getDB();
		// The list is filled while the container is open; returning from inside the loop still
		// runs the finally block.
		List<Keyword> list=new ArrayList<Keyword>();
		try
		{
			ObjectSet<Keyword> query = ob.query(new Predicate<Keyword>()
			{
				@Override
				public boolean match(Keyword arg0)
				{
					return	true;
				}
			},new Comparator<Keyword>()
			{

				@Override
				public int compare(Keyword lhs, Keyword rhs)
				{
					// Sorts by date descending: a later lhs returns -1 and so comes first.
					return lhs.date.getTime() > rhs.date.getTime() ? -1 : (lhs.date.getTime() == rhs.date.getTime() ? 0 : 1);
				}

			});
			while(query.hasNext())
			{
				// The size check runs before each add, so at most 8 keywords come back: after the
				// eighth the size is 8, which exceeds 7 on the next pass.
				if(list.size()>7)
					return	list;
				list.add(	query.next());
			}
			
			return	list;
		} finally{
			ob.close();
		}
	}
	
	public	synchronized	void	deleteAll()
	{
		ObjectContainer	ob	=	getDB();
		try{
			
			ObjectSet<Keyword> query = ob.query(new Predicate<Keyword>()
			{
				@Override
				public boolean match(Keyword arg0)
				{
					return	true;
				}
			});
			while(query.hasNext())
			{
				ob.delete(	query.next());
			}
		}finally{
			ob.close();
		}
	}

}
