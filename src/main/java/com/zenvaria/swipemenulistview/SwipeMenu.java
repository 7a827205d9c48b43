package com.zenvaria.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown behind one row of a SwipeMenuListView.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems;
	private int mViewType;

	public SwipeMenu(Context context) {
		mItems = new ArrayList<SwipeMenuItem>();
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	/** The adapter view type of the row this menu belongs to. */
	public int getViewType() {
		return mViewType;
	}

	void setViewType(int viewType) {
		mViewType = viewType;
	}
}
