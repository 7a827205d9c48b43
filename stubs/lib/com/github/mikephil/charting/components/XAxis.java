/*
 * Stand-in for MPAndroidChart 2.x as modified for this project (served by no registry here),
 * written from its caller com.zenvaria.frg.GoodDetailBaseFrg; not the library's code. It draws
 * nothing: it keeps what the caller sets.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	protected XAxisPosition mPosition;
	protected boolean mAvoidFirstLastClipping;

	public void setPosition(XAxisPosition pos) {
		mPosition = pos;
	}

	/** Lets the chart choose which labels to skip; this stand-in skips none. */
	public void resetLabelsToSkip() {
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		mAvoidFirstLastClipping = enabled;
	}
}
