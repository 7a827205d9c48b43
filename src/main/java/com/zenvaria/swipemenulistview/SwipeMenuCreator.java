package com.zenvaria.swipemenulistview;

/**
 * Fills the swipe menu of a row; called once for each row view that SwipeMenuListView makes.
 * {@link SwipeMenu#getViewType()} tells the row's view type.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
