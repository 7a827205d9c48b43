/*
 * Stand-in for MPAndroidChart 2.x as modified for this project (served by no registry here),
 * written from its caller com.zenvaria.frg.GoodDetailBaseFrg; not the library's code. It draws
 * nothing: it keeps what the caller sets.
 */
package com.github.mikephil.charting.components;

/**
 * What axes and the legend share.
 */
public abstract class ComponentBase {

	protected boolean mEnabled = true;
	protected int mTextColor;
	protected float mTextSize;
	protected float mXOffset;
	protected float mYOffset;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setTextSize(float size) {
		mTextSize = size;
	}

	public void setXOffset(float xOffset) {
		mXOffset = xOffset;
	}

	public void setYOffset(float yOffset) {
		mYOffset = yOffset;
	}
}
