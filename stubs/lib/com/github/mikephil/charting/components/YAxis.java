/*
 * Stand-in for MPAndroidChart 2.x as modified for this project (served by no registry here),
 * written from its caller com.zenvaria.frg.GoodDetailBaseFrg; not the library's code. It draws
 * nothing: it keeps what the caller sets.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	/** NaN while the chart chooses the bound itself. */
	protected float mAxisMaxValue = Float.NaN;
	protected float mAxisMinValue = Float.NaN;
	protected int mLabelCount;
	protected boolean mForceLabels;
	protected boolean mStartAtZero = true;

	public void setAxisMaxValue(float max) {
		mAxisMaxValue = max;
	}

	public void setAxisMinValue(float min) {
		mAxisMinValue = min;
	}

	public void resetAxisMaxValue() {
		mAxisMaxValue = Float.NaN;
	}

	public void resetAxisMinValue() {
		mAxisMinValue = Float.NaN;
	}

	public void setLabelCount(int count, boolean force) {
		mLabelCount = count;
		mForceLabels = force;
	}

	public void setStartAtZero(boolean startAtZero) {
		mStartAtZero = startAtZero;
	}
}
