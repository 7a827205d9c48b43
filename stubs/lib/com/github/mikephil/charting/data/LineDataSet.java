/*
 * Stand-in for MPAndroidChart 2.x as modified for this project (served by no registry here),
 * written from its caller com.zenvaria.frg.GoodDetailBaseFrg; not the library's code. It draws
 * nothing: it keeps what the caller sets.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

	protected int mCircleColor;
	protected float mCircleSize;
	protected boolean mDrawCircleHole = true;
	protected boolean mDrawCircles = true;
	protected int mFillAlpha;
	protected int mFillColor;
	protected float mLineWidth;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public void setDrawCircleHole(boolean enabled) {
		mDrawCircleHole = enabled;
	}

	public void setDrawCircles(boolean enabled) {
		mDrawCircles = enabled;
	}

	public void setFillAlpha(int alpha) {
		mFillAlpha = alpha;
	}

	public void setFillColor(int color) {
		mFillColor = color;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}
}
