/*
 * Stand-in for MPAndroidChart 2.x as modified for this project (served by no registry here),
 * written from its caller com.zenvaria.frg.GoodDetailBaseFrg; not the library's code. It draws
 * nothing: it keeps what the caller sets.
 */
package com.github.mikephil.charting.renderer;

import android.view.View;

/**
 * Holds only the static settings that the project's copy of the library added; the caller sets
 * them for every chart in the process.
 */
public class XAxisRenderer {

	/** Offsets of the x labels, in px. */
	public static int yoffset;
	public static int tx_offset;
	/** The layout around the chart pager (a com.zenvaria.view.MyTouchRelativerLayout). */
	public static View mtr;
}
