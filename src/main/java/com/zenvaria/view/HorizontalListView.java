/*
 * Keeps one child per adapter item and lays the children side by side, shifted left by mOffsetX. A
 * GestureDetector fed from dispatchTouchEvent turns drags into offset changes, flings into
 * Scroller steps run by a posted Runnable, and taps into item clicks. onLayout recomputes mMaxX
 * from the children's total width and clamps the offset to it.
 */
package com.zenvaria.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls horizontally; taps on an item reach the
 * OnItemClickListener. Every item of the adapter is a child (the lists shown are short).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/** State of the filter strip kept for FenleiShaiXuanLayout: the open tab and its view. */
	public boolean isClick;
	public Integer mPosition;
	public View view;
	/** Scroll bookkeeping FenleiShaiXuanLayout resets when its popup closes. */
	public boolean first = true;
	public Integer startLeftIndex;
	public int moveX;

	private ListAdapter mAdapter;
	private int mOffsetX;
	private int mMaxX;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	/**
	 * The observer is registered on the adapter in setAdapter. An invalidation is handled like a
	 * change and rebuilds the children from what the adapter now reports.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			syncChildren();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			// Each step copies the scroller's x into the offset and posts itself again, until the
			// fling ends or onDown stops it with forceFinished.
			if (mScroller.computeScrollOffset()) {
				mOffsetX = mScroller.getCurrX();
				requestLayout();
				post(this);
			}
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any running fling. Returning true makes dispatchTouchEvent report
				// the down event as handled, so the rest of the gesture keeps arriving here.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left, which raises the offset and
				// reveals later items.
				scrollToOffset(mOffsetX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling, with negative velocityX, must
				// increase the offset. The bounds 0 to mMaxX limit where the fling can stop.
				mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				post(mFlingRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index also serves as the adapter position, because
						// syncChildren keeps child i bound to item i.
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
		// each tap is an item click, also a quick second one (no double-tap handling)
		mGesture.setOnDoubleTapListener(null);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Removing every child means the new adapter gets no convertView from the previous one.
		// The scroll also returns to the start.
		removeAllViewsInLayout();
		mOffsetX = 0;
		syncChildren();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** One child per adapter item, the old child passed as convertView. */
	private void syncChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Children are matched by index: child i is offered to getView for reuse, and if a
			// different view comes back it replaces the old one at the same index.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = mAdapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, i, lp, true);
			}
		}
		// Removes children left over when the adapter shrank. With no adapter the count is 0, so
		// every child is removed.
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(count));
		}
	}

	private void scrollToOffset(int offset) {
		mOffsetX = Math.max(0, Math.min(mMaxX, offset));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int totalWidth = 0, maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A child with a fixed width is measured at exactly that width. Other children are
			// measured unbounded, so their width never depends on the list's own width.
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			if (lp.height >= 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.EXACTLY && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec),
				heightMode == MeasureSpec.EXACTLY ? heightSize : resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		// Children 100, 150 and 200 px wide total 450; in a 300 px list that gives mMaxX 150, so
		// the offset stays within 0 to 150.
		mMaxX = Math.max(0, totalWidth - (r - l));
		mOffsetX = Math.max(0, Math.min(mMaxX, mOffsetX));
		int x = -mOffsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children receive each event first, and the detector then always receives it as well. A
		// tap can therefore reach a child's own listener and also fire an item click.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
