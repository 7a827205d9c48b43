/*
 * Stand-in for MPAndroidChart 2.x as modified for this project (served by no registry here),
 * written from its caller com.zenvaria.frg.GoodDetailBaseFrg; not the library's code. It draws
 * nothing: it keeps what the caller sets.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A labelled series of entries.
 */
public abstract class DataSet<T extends Entry> {

	/** Public in the project's copy of the library: the caller adds to it. */
	public List<T> mYVals;
	protected String mLabel;
	protected int mColor;
	protected boolean mDrawValues = true;
	protected int mHighLightColor;

	public DataSet(List<T> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}
}
