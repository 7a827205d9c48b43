package com.zenvaria.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView that fills the width it is given and takes the height of the drawable's aspect
 * ratio.
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = scaledHeight(getDrawable(), widthMeasureSpec);
		if (height >= 0) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * @return the height that keeps the drawable's aspect ratio at the given width, or -1 when
	 *         there is no drawable size or no width to scale to
	 */
	static int scaledHeight(Drawable d, int widthMeasureSpec) {
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			return -1;
		}
		return MeasureSpec.getSize(widthMeasureSpec) * d.getIntrinsicHeight() / d.getIntrinsicWidth();
	}
}
