/*
 * Adds pull-to-refresh to a view made by the subclass. init wraps that view in a FrameLayout and
 * places FlipLoadingLayout header and footer above and below it, hidden by negative padding.
 * onInterceptTouchEvent claims a mostly vertical drag past the touch slop when the content sits at
 * the matching edge. onTouchEvent then feeds pullEvent, which scrolls this layout by half the
 * finger travel and moves the state through PULL_TO_REFRESH and RELEASE_TO_REFRESH. Releasing past
 * the loading view's height enters REFRESHING, scrolls the loading view into place and calls the
 * listener. The caller must then call onRefreshComplete to scroll back.
 */
package com.zenvaria.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout of [header | refreshable view | footer]. The header and footer sit
 * outside the visible area (negative padding); pulling down at the top or up at the bottom scrolls
 * them in, and a pull past the loading view's height calls the OnRefreshListener on release. The
 * loading view then stays in sight until {@link #onRefreshComplete()}.
 *
 * Children given to this view in XML are added to the refreshable view.
 */
public abstract class MyPullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Finger travel is divided by this, so a 300 px drag scrolls 150 px. It also limits the
	 * longest pull to half the view's height.
	 */
	static final float FRICTION = 2.0f;
	/**
	 * Duration of the animated scroll back to 0, or to the loading view on a refresh.
	 */
	static final int SMOOTH_SCROLL_DURATION_MS = 200;

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(MyPullToRefreshBase<V> refreshView);
	}

	private int mTouchSlop;
	private float mLastMotionX, mLastMotionY;
	private float mInitialMotionY;
	private boolean mIsBeingDragged;

	private State mState = State.RESET;
	// pull-up by default: FindListFragment sets no mode and loads its next page on a pull
	private Mode mMode = Mode.PULL_FROM_END;
	/**
	 * The edge being pulled right now. For BOTH it starts as PULL_FROM_START and is then set by
	 * the direction of each claimed drag.
	 */
	private Mode mCurrentMode;

	T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private MyLoadingLayout mHeaderLayout;
	private MyLoadingLayout mFooterLayout;

	private OnRefreshListener<T> mOnRefreshListener;
	private ValueAnimator mScrollAnimator;

	public MyPullToRefreshBase(Context context) {
		super(context);
		init(context);
	}

	public MyPullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mRefreshableView = createRefreshableView(context);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// super.addView skips the override below, which would otherwise put the wrapper inside the
		// refreshable view itself.
		super.addView(mRefreshableViewWrapper, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Both layouts are always created, whatever the mode, so switching modes only moves them
		// in or out of the view tree.
		mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START);
		mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END);
		updateUIForMode();
	}

	/** Creates the view that is pulled (a ScrollView, a ListView...). */
	protected abstract T createRefreshableView(Context context);

	/** True when the refreshable view is scrolled to its start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view is scrolled to its end, so a pull up may begin. */
	protected abstract boolean isReadyForPullEnd();

	private MyLoadingLayout createLoadingLayout(Context context, Mode mode) {
		// The mode decides which GIF the layout plays and at which edge its content sits.
		return new FlipLoadingLayout(context, mode, Orientation.VERTICAL, null);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	protected final MyLoadingLayout getFooterLayout() {
		return mFooterLayout;
	}

	/** Replaces the footer loading layout. */
	protected final void setFooterLayout(MyLoadingLayout footer) {
		// Detaches the old footer first, so updateUIForMode adds only the new one.
		if (mFooterLayout.getParent() == this) {
			removeView(mFooterLayout);
		}
		mFooterLayout = footer;
		updateUIForMode();
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	private boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	/** Ends the refreshing state: the loading view is hidden again. */
	public final void onRefreshComplete() {
		// Only a running refresh is ended. In any other state this does nothing.
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	/** XML children go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	private void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
		// Header and footer go through here, straight to LinearLayout, because the public addView
		// sends children into the refreshable view.
		super.addView(child, index, params);
	}

	private void updateUIForMode() {
		if (mHeaderLayout.getParent() == this) {
			removeView(mHeaderLayout);
		}
		if (mMode.showHeaderLoadingLayout()) {
			// Index 0 puts the header above the wrapper, and -1 appends the footer below it.
			addViewInternal(mHeaderLayout, 0, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (mFooterLayout.getParent() == this) {
			removeView(mFooterLayout);
		}
		if (mMode.showFooterLoadingLayout()) {
			addViewInternal(mFooterLayout, -1, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		refreshLoadingViewsSize();
		// BOTH starts as PULL_FROM_START until a drag picks the edge.
		mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
	}

	private int getMaximumPullScroll() {
		// Half the view's height, so 1200 px gives 600. Before the first layout this is 0, which
		// is why onSizeChanged recomputes the sizes.
		return Math.round(getHeight() / FRICTION);
	}

	/** Header and footer are as tall as the longest pull and are kept out of sight by padding. */
	private void refreshLoadingViewsSize() {
		// Makes the layouts 20% taller than the longest pull: a height of 1200 gives 600, then
		// 720. Since setHeaderScroll caps the scroll at 600, the layout's far edge never comes
		// into view.
		final int maximumPullScroll = (int) (getMaximumPullScroll() * 1.2f);
		int pTop = 0, pBottom = 0;
		if (mMode.showHeaderLoadingLayout()) {
			mHeaderLayout.setHeight(maximumPullScroll);
			pTop = -maximumPullScroll;
		}
		if (mMode.showFooterLoadingLayout()) {
			mFooterLayout.setHeight(maximumPullScroll);
			pBottom = -maximumPullScroll;
		}
		// Negative padding equal to each layout's height pushes it just outside the bounds. A mode
		// without a header or footer gets 0 on that side, replacing any top or bottom padding set
		// before.
		setPadding(getPaddingLeft(), pTop, getPaddingRight(), pBottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The heights depend on getHeight, so they are recomputed whenever the size changes.
		refreshLoadingViewsSize();
		// the refreshable view fills the whole visible area
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
		if (lp.height != h) {
			// The wrapper gets exactly the visible height, so the content fills the view while
			// header and footer stay outside it.
			lp.height = h;
			mRefreshableViewWrapper.requestLayout();
		}
		// Posted so the new heights are laid out in a fresh pass after the current one.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	private boolean isPullToRefreshEnabled() {
		return mMode != Mode.DISABLED;
	}

	private boolean isReadyForPull() {
		switch (mMode) {
		case PULL_FROM_START:
			return isReadyForPullStart();
		case PULL_FROM_END:
			return isReadyForPullEnd();
		case BOTH:
			// For BOTH either edge is enough here. The drag direction then picks one in
			// onInterceptTouchEvent.
			return isReadyForPullEnd() || isReadyForPullStart();
		default:
			return false;
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, no new pull starts and touches go to the content.
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		final int action = event.getActionMasked();
		// The gesture is over, so the drag flag is cleared for the next one.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag is claimed, every later event of the gesture is intercepted without
		// rechecking.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPull()) {
				final float y = event.getY(), x = event.getX();
				// Measured from the point stored on ACTION_DOWN. The drag counts only when the
				// vertical move beats both the slop and the horizontal move. With slop 24, dy 30
				// and dx 10 claims the drag, while dy 30 and dx 40 leaves it to the child.
				final float diff = y - mLastMotionY;
				final float oppositeDiff = x - mLastMotionX;
				final float absDiff = Math.abs(diff);
				if (absDiff > mTouchSlop && absDiff > Math.abs(oppositeDiff)) {
					// A positive diff is a pull down and opens the header, and a negative one
					// opens the footer. Each direction also needs its own edge to be ready, which
					// matters for BOTH.
					if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
						mLastMotionY = y;
						mLastMotionX = x;
						mIsBeingDragged = true;
						mCurrentMode = Mode.PULL_FROM_START;
					} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
						mLastMotionY = y;
						mLastMotionX = x;
						mIsBeingDragged = true;
						mCurrentMode = Mode.PULL_FROM_END;
					}
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				// mInitialMotionY is the origin of the whole pull. pullEvent measures the scroll
				// from it, not from the last point.
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				mIsBeingDragged = false;
			}
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming DOWN only at an edge lets later events of this gesture reach onTouchEvent.
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only moves after a claimed drag scroll the layout, and the stored point feeds
			// pullEvent.
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// A refresh needs both a pull past the loading view and a listener. Otherwise the
				// layouts scroll back.
				if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
					setState(State.REFRESHING);
				} else {
					setState(State.RESET);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/** Follows the finger: scrolls the header/footer in and moves between the pull states. */
	private void pullEvent() {
		final int newScrollValue;
		final int itemDimension;
		final MyLoadingLayout layout;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			// An up drag gives a positive scroll, which reveals the footer, and a finger back past
			// the start clamps to 0. For example, a start at 800 and a finger now at 500 give
			// 300/2 = 150.
			newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			layout = mFooterLayout;
		} else {
			// A down drag gives a negative scroll, which reveals the header above.
			newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			layout = mHeaderLayout;
		}
		itemDimension = layout.getContentSize();
		setHeaderScroll(newScrollValue);

		// A scroll of 0 leaves the state unchanged.
		if (newScrollValue != 0) {
			// A layout not yet measured reports 0 and gets no pull fraction.
			if (itemDimension > 0) {
				// Fraction of the loading view shown: 150 px over a 100 px view gives 1.5.
				layout.onPull(Math.abs(newScrollValue) / (float) itemDimension);
			}
			// Within the loading view's height the state is PULL_TO_REFRESH, and beyond it
			// RELEASE_TO_REFRESH, so 150 over 100 releases to refresh. The state is set only when
			// it changes, so the layout hooks run once per crossing rather than on every move.
			if (itemDimension >= Math.abs(newScrollValue)) {
				if (mState != State.PULL_TO_REFRESH) {
					setState(State.PULL_TO_REFRESH);
				}
			} else if (mState != State.RELEASE_TO_REFRESH) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	private void setHeaderScroll(int value) {
		final int maximumPullScroll = getMaximumPullScroll();
		// Clamped to ±maximumPullScroll: a request of 700 with a maximum of 600 scrolls 600.
		value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
		scrollTo(0, value);
	}

	private void smoothScrollTo(int scrollValue) {
		// A running animation is stopped first, so two animations never drive scrollY at once.
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
		}
		if (getScrollY() == scrollValue) {
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(getScrollY(), scrollValue);
		mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderScroll((Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	private void setState(State state) {
		mState = state;
		switch (state) {
		case RESET:
			// Both layouts are reset, whichever one was pulled, and any tracked drag is dropped.
			mIsBeingDragged = false;
			mHeaderLayout.reset();
			mFooterLayout.reset();
			smoothScrollTo(0);
			break;
		case PULL_TO_REFRESH:
			(mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout).pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			(mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout).releaseToRefresh();
			break;
		case REFRESHING:
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mFooterLayout.refreshing();
				// Stays scrolled by the loading view's height, so its content remains in sight
				// until onRefreshComplete.
				smoothScrollTo(mFooterLayout.getContentSize());
			} else {
				mHeaderLayout.refreshing();
				smoothScrollTo(-mHeaderLayout.getContentSize());
			}
			// Called synchronously, while the release event is being handled. The listener's work
			// must end with a call to onRefreshComplete.
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onRefresh(this);
			}
			break;
		}
	}
}
