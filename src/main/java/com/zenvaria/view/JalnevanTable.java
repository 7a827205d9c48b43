/*
 * Single-column table filled from a nested adapter. setAdapter clears all rows, then init wraps
 * each adapter view in its own TableRow.
 */
package com.zenvaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

public class JalnevanTable extends TableLayout {
	private Context mContext;
	private int mCount;
	private JalnevanListAdapter mAdapter;
	public JalnevanTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public JalnevanTable(Context context) {
		this(context, null);
	}
	
	public void init(){
		// Needs mAdapter set, as setAdapter does before calling init. A null adapter throws here,
		// and a count of zero leaves the table empty.
		mCount = mAdapter.getCount();
		for(int i = 0; i < mCount ; i++){
			TableRow tableRow = new TableRow(mContext);
			tableRow.addView(mAdapter.getView(i));
			TableRow.LayoutParams lParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
			this.addView(tableRow,lParams);
			
			// The empty listener makes each row clickable, so a tap is consumed by the row and
			// does nothing.
			tableRow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
				
			});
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
