/*
 * Vertical list filled from its own nested adapter. setAdapter drops all children, then init
 * appends each adapter view directly, with no row wrapper and no click handling.
 */
package com.zenvaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearTable extends LinearLayout {
	private Context mContext;
	private int mCount;
	private JalnevanListAdapter mAdapter;
	public LinearTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
	}
	public LinearTable(Context context) {
		this(context, null);
	}
	
	public void init(){
		// Needs mAdapter set, as setAdapter does before calling init. A count of zero leaves the
		// list empty.
		mCount = mAdapter.getCount();
		for(int i = 0; i < mCount ; i++){
			View view = mAdapter.getView(i);
			this.addView(view);
		}
	}
	
	public void setAdapter(JalnevanListAdapter adapter){
		mAdapter = adapter;
		this.removeAllViews();
		init();
	}
	
	public interface JalnevanListAdapter{
		public View getView(int i);
		public int getCount();
	}
	
	
}
