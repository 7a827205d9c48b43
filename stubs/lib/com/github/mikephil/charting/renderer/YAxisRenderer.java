/*
 * Stand-in for MPAndroidChart 2.x as modified for this project (served by no registry here),
 * written from its caller com.zenvaria.frg.GoodDetailBaseFrg; not the library's code. It draws
 * nothing: it keeps what the caller sets.
 */
package com.github.mikephil.charting.renderer;

/**
 * Holds only the static setting that the project's copy of the library added.
 */
public class YAxisRenderer {

	/** Offset of the y labels, in px. */
	public static int yoffset;
}
