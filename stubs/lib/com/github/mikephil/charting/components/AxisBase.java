/*
 * Stand-in for MPAndroidChart 2.x as modified for this project (served by no registry here),
 * written from its caller com.zenvaria.frg.GoodDetailBaseFrg; not the library's code. It draws
 * nothing: it keeps what the caller sets.
 */
package com.github.mikephil.charting.components;

/**
 * What the X and Y axes share.
 */
public abstract class AxisBase extends ComponentBase {

	protected int mAxisLineColor;
	protected boolean mDrawAxisLine = true;
	protected boolean mDrawGridLines = true;

	public void setAxisLineColor(int color) {
		mAxisLineColor = color;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}
}
