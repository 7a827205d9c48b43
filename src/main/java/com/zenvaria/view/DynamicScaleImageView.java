package com.zenvaria.view;

import android.content.Context;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that, when scaling is on, fills the width it is given and takes the height
 * of the loaded image's aspect ratio.
 */
public class DynamicScaleImageView extends NetworkImageView {

	private final boolean mScale;

	public DynamicScaleImageView(Context context, boolean scale) {
		super(context);
		mScale = scale;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = ScaleImageView.scaledHeight(getDrawable(), widthMeasureSpec);
		if (mScale && height >= 0) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
