/*
 * Stand-in for MPAndroidChart 2.x as modified for this project (served by no registry here),
 * written from its caller com.zenvaria.frg.GoodDetailBaseFrg; not the library's code. It draws
 * nothing: it keeps what the caller sets.
 */
package com.github.mikephil.charting.utils;

public class ColorTemplate {

	/** The Holo light blue, #33B5E5. */
	public static int getHoloBlue() {
		return 0xff33b5e5;
	}
}
