package com.zenvaria.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView. The XML attributes of this view are its own; the ListView is
 * made with defaults.
 */
public class PullToRefreshListView extends MyPullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new InternalListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		if (mRefreshableView.getChildCount() == 0) {
			return true;
		}
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		final int count = mRefreshableView.getCount();
		final int childCount = mRefreshableView.getChildCount();
		if (count == 0 || childCount == 0) {
			return true;
		}
		return mRefreshableView.getLastVisiblePosition() >= count - 1
				&& mRefreshableView.getChildAt(childCount - 1).getBottom()
						<= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context) {
			super(context);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
