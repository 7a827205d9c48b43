/*
 * Stand-in for MPAndroidChart 2.x as modified for this project (served by no registry here),
 * written from its caller com.zenvaria.frg.GoodDetailBaseFrg; not the library's code. It draws
 * nothing: it keeps what the caller sets.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;

/**
 * A line chart view; a plain View here, which keeps its data, axes, legend and renderer.
 */
public class LineChart extends View {

	/** Public in the project's copy of the library: the caller installs a listener on it. */
	public DataRenderer mRenderer = new LineChartRenderer();

	protected LineData mData;
	protected XAxis mXAxis = new XAxis();
	protected YAxis mAxisLeft = new YAxis();
	protected YAxis mAxisRight = new YAxis();
	protected Legend mLegend = new Legend();

	protected String mDescription;
	protected int mDescriptionColor;
	protected float mDescriptionX;
	protected float mDescriptionY;
	protected float mDescriptionTextSize;
	protected boolean mDragEnabled = true;
	protected boolean mDrawGridBackground = true;
	protected boolean mDrawMarkerViews = true;
	protected boolean mHighlightEnabled = true;
	protected boolean mPinchZoom;
	protected boolean mScaleEnabled = true;
	protected boolean mTouchEnabled = true;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(LineData data) {
		mData = data;
		invalidate();
	}

	public LineData getData() {
		return mData;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	/** Resets zoom and drag; this stand-in has neither. */
	public void fitScreen() {
	}

	/** Frees what drawing held; this stand-in holds nothing. */
	public void recycle() {
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public void setDescriptionColor(int color) {
		mDescriptionColor = color;
	}

	public void setDescriptionPosition(float x, float y) {
		mDescriptionX = x;
		mDescriptionY = y;
	}

	public void setDescriptionTextSize(float size) {
		mDescriptionTextSize = size;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDrawMarkerViews(boolean enabled) {
		mDrawMarkerViews = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}
}
