/*
 * Lists Keyword history entries as plain TextViews built in code rather than inflated, each
 * showing the entry's keyword. setHistoryList swaps the list and refreshes the view; before it is
 * called, or with null, the list is empty.
 */
package com.zenvaria.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvaria.bean.Keyword;
import com.zenvaria.main.R;
import com.zenvaria.util.DimenTool;

import java.util.List;

public class ListAdapter extends BaseAdapter {

	private List<Keyword> historyList;
	private Context mContext;
	
	public ListAdapter(Context context) {
		this.mContext = context;
	}
	public void setHistoryList(List<Keyword> list) {
		this.historyList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return historyList == null ? 0 : historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if(convertView != null){
			// The cast relies on every row having been created by getText, since this adapter only
			// ever returns TextViews.
			textView = (TextView) convertView;
		} else {
			textView = getText();
			// This 5 dp left padding replaces the 10 dp set inside getText, and only new views get
			// it.
			textView.setPadding(DimenTool.dip2px(mContext, 5), 0, 0, 0);
		}
		
		textView.setText(historyList.get(position).keyword);
		
		return textView;
	}

	
	private TextView getText(){
		// Each row is full width and 30 dp high, with its text centred vertically.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DimenTool.dip2px(mContext, 30));

		TextView textView = new TextView(mContext);
		textView.setTextColor(mContext.getResources().getColor(R.color.black));
		textView.setTextSize(16);
		textView.setLayoutParams(lp);
		textView.setPadding(DimenTool.dip2px(mContext, 10), 0, 0, 0);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setBackgroundResource(R.drawable.more_bg);
		return textView;
	}
}
