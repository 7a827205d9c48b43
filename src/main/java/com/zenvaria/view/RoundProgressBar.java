/*
 * Draws a background circle and, over it, an arc that starts at 12 o'clock and sweeps clockwise
 * through progress / max of the full turn, with the whole percentage centred inside. The ring
 * width and text size are converted from dp and sp once, at construction. The setters only store a
 * value and post a redraw, and postInvalidate may be called off the UI thread.
 */
package com.zenvaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise with progress / max (byte counts), with the percentage inside.
 */
public class RoundProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mRingWidth;
	private float mTextSize;
	/**
	 * Defaults to 100, so progress reads as a percentage until setMax is called; a max of zero or
	 * below draws no arc and shows 0%.
	 */
	private long mMax = 100;
	private long mProgress;

	public RoundProgressBar(Context context) {
		super(context);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRingWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics());
	}

	public void setMax(long max) {
		mMax = max;
		postInvalidate();
	}

	public void setProgress(long progress) {
		mProgress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The stroke is centred on the path, so the radius is inset by half the ring width to keep
		// the ring inside the smaller side. For a 100x80 view with an 8 px ring: cx 50, cy 40,
		// radius 36, and the stroke covers 32 to 40 px from the centre.
		float radius = Math.min(cx, cy) - mRingWidth / 2f;
		if (radius <= 0) {
			return;
		}
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRingWidth);
		mPaint.setColor(Color.parseColor("#FFDDDDDD"));
		canvas.drawCircle(cx, cy, radius, mPaint);

		// Clamped to 0..1, so progress 150 of max 100 draws a full ring showing 100%, and negative
		// progress draws nothing.
		float fraction = mMax > 0 ? Math.min(1f, Math.max(0f, (float) mProgress / mMax)) : 0f;
		mPaint.setColor(Color.parseColor("#FFE53935"));
		canvas.drawArc(mOval, -90, 360 * fraction, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(mTextSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Ascent is negative, so subtracting the mean of ascent and descent moves the baseline
		// down until the glyphs' middle sits on cy. The cast truncates: 0.999 shows 99%.
		canvas.drawText((int) (fraction * 100) + "%", cx, cy - (fm.ascent + fm.descent) / 2f, mPaint);
	}
}
