package com.zenvaria.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvaria.bean.Product;
import com.zenvaria.view.MyScrollView;

import java.util.List;

/**
 * Pull-to-refresh around a {@link MyScrollView}. Like any ScrollView it takes a single child, so
 * the XML content of this view must be one child (e.g. a LinearLayout). The XML attributes of this
 * view are its own; the scroll view is made with defaults.
 */
public class PullToRefreshScrollView extends MyPullToRefreshBase<MyScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyScrollView createRefreshableView(Context context) {
		return new MyScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View scrollViewChild = mRefreshableView.getChildAt(0);
		if (null != scrollViewChild) {
			return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - mRefreshableView.getHeight());
		}
		return false;
	}

	/** noMore true: the footer shows its "no more" text; false: the loading GIF again. */
	public void showFootLayoutTV(boolean noMore) {
		MyLoadingLayout footer = getFooterLayout();
		if (footer instanceof FlipLoadingLayout) {
			((FlipLoadingLayout) footer).onBottom(noMore);
		}
	}

	/** Goods detail: the footer becomes a GoodDetailLoadingLayout showing the first description images. */
	public void setFootLayoutIV(List<Product.Details> goods_body) {
		if (!(getFooterLayout() instanceof GoodDetailLoadingLayout)) {
			setFooterLayout(new GoodDetailLoadingLayout(getContext(), Mode.PULL_FROM_END,
					Orientation.VERTICAL, null));
		}
		((GoodDetailLoadingLayout) getFooterLayout()).setImageView(goods_body);
	}

	/** Lets the goods-detail footer's images go. */
	public void clearMyLayout() {
		MyLoadingLayout footer = getFooterLayout();
		if (footer instanceof GoodDetailLoadingLayout) {
			releaseImages(footer);
			footer.removeAllViews();
		}
	}

	private static void releaseImages(View v) {
		if (v instanceof ImageView) {
			((ImageView) v).setImageDrawable(null);
		} else if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseImages(group.getChildAt(i));
			}
		}
	}
}
