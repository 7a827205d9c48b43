/*
 * Pull-to-refresh loading layout for a product detail screen. It inflates its own layout and
 * points mInnerLayout and mInnerGif at views from it. It can fill two image slots from product
 * detail content. The flip animations are built the same way as in FlipLoadingLayout. However,
 * here every state callback simply keeps mInnerGif visible, with no end-of-data hiding. The three
 * label setters ignore their text, so only images convey state.
 */
package com.zenvaria.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaria.bean.Product;
import com.zenvaria.main.R;
import com.zenvaria.util.LoadImage;

import java.util.List;

public class GoodDetailLoadingLayout extends MyLoadingLayout {

    /**
     * Milliseconds for both flip animations.
     */
    static final int FLIP_ANIMATION_DURATION = 150;

    private final Animation mRotateAnimation, mResetRotateAnimation;

    protected boolean isMyLayout = true;
    private TextView tv_nomore;
    /**
     * First image slot, filled by setImageView only if it is an ImageView.
     */
    private View mInnerGif1;
    /**
     * Second image slot, cast to ImageView without a check when a second detail exists.
     */
    private View mInnerGif2;

    public GoodDetailLoadingLayout(Context context, MyPullToRefreshBase.Mode mode,
                                   MyPullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        // Inflated into this layout before the lookups, because findViewById searches only the
        // views already attached.
        LayoutInflater.from(context).inflate(R.layout.layout_loading_good_detail, this);

        mInnerLayout = findViewById(R.id.rel_loading);
        mInnerGif = findViewById(R.id.ll_good_loading);
        mInnerGif1 = findViewById(R.id.iv_good_loading1);

        // The second image fills the parent's width and wraps its height.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mInnerGif2 = findViewById(R.id.iv_good_loading2);
        mInnerGif2.setLayoutParams(lp1);

        // PULL_FROM_START flips to -180 degrees; any other mode flips to 180.
        final int rotateAngle = mode == MyPullToRefreshBase.Mode.PULL_FROM_START ? -180 : 180;

        mRotateAnimation = new RotateAnimation(0, rotateAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
        mRotateAnimation.setFillAfter(true);

        // Reverses the flip back to 0; fillAfter holds each end angle until cleared.
        mResetRotateAnimation = new RotateAnimation(rotateAngle, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mResetRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        mResetRotateAnimation.setDuration(FLIP_ANIMATION_DURATION);
        mResetRotateAnimation.setFillAfter(true);
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
        // Ignores null. A 30x50 drawable makes the view 50x50.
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

    @Override
    protected void onPullImpl(float scaleOfLayout) {
    }

    @Override
    protected void pullToRefreshImpl() {
        // Only start reset Animation, we've previously show the rotate anim
        if (mRotateAnimation == mInnerGif.getAnimation()) {
            mInnerGif.startAnimation(mResetRotateAnimation);
        }
        mInnerGif.setVisibility(View.VISIBLE);
    }

    @Override
    protected void refreshingImpl() {
        // Clearing removes the held angle before the refreshing state.
        mInnerGif.clearAnimation();
        mInnerGif.setVisibility(View.VISIBLE);
    }

    @Override
    protected void releaseToRefreshImpl() {
        mInnerGif.setVisibility(View.VISIBLE);
    }

    @SuppressLint("NewApi")
    @Override
    protected void resetImpl() {
        mInnerGif.clearAnimation();
        mInnerGif.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.default_ptr_flip;
    }

    /**
     * PULL_FROM_END yields 90 when HORIZONTAL and 180 otherwise; PULL_FROM_START yields 270 only
     * when HORIZONTAL; every other case is 0.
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
     * Left empty, so the pull, refreshing and release labels passed through ILoadingLayout are
     * ignored.
     */
    @Override
    public void setPullLabel(CharSequence pullLabel) {

    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {

    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {

    }

    /**
     * Does nothing if the first slot is not an ImageView or the list is null or empty. One element
     * fills only the first slot. Two or more fill both slots from elements 0 and 1 and ignore the
     * rest.
     */
    public void setImageView(List<Product.Details> list){
        if(!(mInnerGif1 instanceof ImageView))
            return;
        if(list == null)
            return;
        if(list.size()==1){
            LoadImage.getImage((ImageView) mInnerGif1, list.get(0).content);
        }else if(list.size()>=2) {
            LoadImage.getImage((ImageView) mInnerGif1, list.get(0).content);
            LoadImage.getImage((ImageView) mInnerGif2, list.get(1).content);
        }
    }
}
