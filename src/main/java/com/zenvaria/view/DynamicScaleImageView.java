package com.zenvaria.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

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
		Drawable d = getDrawable();
		if (mScale && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
				&& MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
