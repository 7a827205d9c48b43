package com.zenvaria.pulltorefresh;

import android.view.View;

/**
 * This interface is just a convenience interface so that we can easily forward
 * and access methods from PullToRefresh(X)Base.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls PullToRefreshBase's setEmptyView() method
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Calls PullToRefreshBase's setEmptyViewInternal() method
	 */
	public void setEmptyViewInternal(View emptyView);
}
