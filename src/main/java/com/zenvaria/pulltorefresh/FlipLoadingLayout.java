/*
 * Pull-to-refresh loading layout that shows or hides its indicator view, mInnerGif, per refresh
 * state and per an end-of-data flag. The constructor builds a flip rotation and its reverse, with
 * direction set by the pull mode. onBottom stores the flag and swaps the indicator for the no-more
 * view. Each state callback rereads the flag, so the indicator stays hidden while it is set.
 */
package com.zenvaria.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.zenvaria.main.R;

@SuppressLint("ViewConstructor")
public class FlipLoadingLayout extends MyLoadingLayout {

	/**
	 * Milliseconds, shared by both flip animations.
	 */
	static final int FLIP_ANIMATION_DURATION = 150;

	/**
	 * Both animations pivot on the view's centre and use fillAfter, so the final angle persists
	 * until clearAnimation.
	 */
	private final Animation mRotateAnimation, mResetRotateAnimation;

	/**
	 * Set only by onBottom; true hides mInnerGif in every state callback.
	 */
	private boolean isbottom;

	public FlipLoadingLayout(Context context, MyPullToRefreshBase.Mode mode,
			MyPullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		// PULL_FROM_START flips to -180 degrees and every other mode flips to 180, so the arrow
		// turns the opposite way for top and bottom layouts.
		final int rotateAngle = mode == MyPullToRefreshBase.Mode.PULL_FROM_START ? -180 : 180;

		mRotateAnimation = new RotateAnimation(0, rotateAngle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
		mRotateAnimation.setFillAfter(true);

		mResetRotateAnimation = new RotateAnimation(rotateAngle, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mResetRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mResetRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
		mResetRotateAnimation.setFillAfter(true);
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
		// A null drawable leaves the size untouched. For 40x24, both sides become 40.
		if (null != imageDrawable) {
			final int dHeight = imageDrawable.getIntrinsicHeight();
			final int dWidth = imageDrawable.getIntrinsicWidth();

			/**
			 * We need to set the width/height of the ImageView so that it is
			 * quadratic with sides equal to the larger intrinsic side of the
			 * Drawable
			 */
			final ViewGroup.LayoutParams lp = mInnerGif.getLayoutParams();
			lp.width = lp.height = Math.max(dHeight, dWidth);
			mInnerGif.requestLayout();

		}
	}

	/**
	 * Nothing scales with pull distance in this layout.
	 */
	@Override
	protected void onPullImpl(float scaleOfLayout) {
	}

	@Override
	protected void pullToRefreshImpl() {
		// Only start reset Animation, we've previously show the rotate anim
		if (mRotateAnimation == mInnerGif.getAnimation()) {
			mInnerGif.startAnimation(mResetRotateAnimation);
		}

	   if(isbottom){
           mInnerGif.setVisibility(View.GONE);
       }else{
           mInnerGif.setVisibility(View.VISIBLE);
       }
	}

	@Override
	protected void refreshingImpl() {
		// Clearing drops the fill-after angle, so the next pull starts unrotated.
		mInnerGif.clearAnimation();
		if(isbottom){
		    mInnerGif.setVisibility(View.GONE);
		}else{
			mInnerGif.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void releaseToRefreshImpl() {
	   if(isbottom){
           mInnerGif.setVisibility(View.GONE);
        }else{
            mInnerGif.setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected void resetImpl() {
		mInnerGif.clearAnimation();
		if(isbottom){
            mInnerGif.setVisibility(View.GONE);
        }else{
            mInnerGif.setVisibility(View.VISIBLE);
        }
	}

	@Override 
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_flip;
	}

	/**
	 * For example, PULL_FROM_END with VERTICAL gives 180 and with HORIZONTAL gives 90;
	 * PULL_FROM_START with HORIZONTAL gives 270; every other case gives 0.
	 */
	private float getDrawableRotationAngle() {
		float angle = 0f;
		switch (mMode) {
		case PULL_FROM_END:
			if (mScrollDirection == MyPullToRefreshBase.Orientation.HORIZONTAL) {
				angle = 90f;
			} else {
				angle = 180f;
			}

			break;
		case PULL_FROM_START:
			if (mScrollDirection == MyPullToRefreshBase.Orientation.HORIZONTAL) {
				angle = 270f;
			}
			break;
		default:
			break;
		}

		return angle;
	}

    /**
     * Switches the views immediately; later state changes keep mInnerGif hidden but never touch
     * tv_nomore, so only a call with false restores it.
     */
    public void onBottom(boolean isbottom){
        this.isbottom = isbottom;
        if(isbottom){
            tv_nomore.setVisibility(View.VISIBLE);
            mInnerGif.setVisibility(View.GONE);
        }else{
            tv_nomore.setVisibility(View.GONE);
            mInnerGif.setVisibility(View.VISIBLE);
        }
    }
    
    public void setOnLoadmore(){
    	
    }
    public interface OnLoadMoreListener{
    	
    }

}
