/*
 * Stand-in for MPAndroidChart 2.x as modified for this project (served by no registry here),
 * written from its caller com.zenvaria.frg.GoodDetailBaseFrg; not the library's code. It draws
 * nothing: it keeps what the caller sets.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public class LineChartRenderer extends DataRenderer {

	/**
	 * Added in the project's copy of the library (spelling as the caller has it): told where a
	 * highlighted point was drawn. This stand-in draws no highlight, so it is never called.
	 */
	public interface OnSeclectedListener {
		void onSelected(float[] pt, Entry e, String x, Canvas c, List<Entry> entries);
	}

	protected OnSeclectedListener mOnSeclectedListener;

	public void setOnSeclectedListener(OnSeclectedListener listener) {
		mOnSeclectedListener = listener;
	}
}
