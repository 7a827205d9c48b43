/*
 * Stand-in for MPAndroidChart 2.x as modified for this project (served by no registry here),
 * written from its caller com.zenvaria.frg.GoodDetailBaseFrg; not the library's code. It draws
 * nothing: it keeps what the caller sets.
 */
package com.github.mikephil.charting.data;

/**
 * One point: a value at an index of the x labels.
 */
public class Entry {

	private float mVal;
	private int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
