package com.zenvaria.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvaria.main.R;
import com.zenvaria.view.GifView;

/**
 * Header/footer of {@link MyPullToRefreshBase}: an inner layout holding the GIF loading view
 * (mInnerGif) and a "no more" text (tv_nomore). A subclass that inflates its own layout into this
 * view replaces the default one. The pull states are passed on to the *Impl hooks.
 */
@SuppressLint("ViewConstructor")
public abstract class MyLoadingLayout extends FrameLayout implements ILoadingLayout {

	static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	protected View mInnerLayout;
	protected View mInnerGif;
	protected TextView tv_nomore;

	protected final MyPullToRefreshBase.Mode mMode;
	protected final MyPullToRefreshBase.Orientation mScrollDirection;

	private final View mDefaultLayout;

	public MyLoadingLayout(Context context, MyPullToRefreshBase.Mode mode,
			MyPullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		mMode = mode;
		mScrollDirection = scrollDirection;

		mDefaultLayout = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		addView(mDefaultLayout);
		mInnerLayout = mDefaultLayout.findViewById(R.id.ptr_inner);
		mInnerGif = mDefaultLayout.findViewById(R.id.ptr_gif);
		tv_nomore = (TextView) mDefaultLayout.findViewById(R.id.tv_nomore);
		((GifView) mInnerGif).setMovieResource(mode == MyPullToRefreshBase.Mode.PULL_FROM_END
				? R.raw.loading_bottom : R.raw.loading);
	}

	/**
	 * The inner content sits at the edge next to the refreshable view; a layout added by a
	 * subclass takes the place of the default one.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) params).gravity = mMode == MyPullToRefreshBase.Mode.PULL_FROM_END
					? Gravity.TOP : Gravity.BOTTOM;
		}
		super.addView(child, index, params);
		if (mDefaultLayout != null && child != mDefaultLayout) {
			mDefaultLayout.setVisibility(View.GONE);
		}
	}

	final void setHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			requestLayout();
		}
	}

	/** Height of the visible content: a pull beyond it releases to refresh. */
	final int getContentSize() {
		return mInnerLayout.getHeight();
	}

	final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	final void pullToRefresh() {
		pullToRefreshImpl();
	}

	final void releaseToRefresh() {
		releaseToRefreshImpl();
	}

	final void refreshing() {
		refreshingImpl();
	}

	final void reset() {
		resetImpl();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// no label in this layout
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		onLoadingDrawableSet(imageDrawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		// no label in this layout
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		// no label in this layout
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		// no label in this layout
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		// no label in this layout
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
