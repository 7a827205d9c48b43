/*
 * Decodes a GIF into a Movie on each setMovieResource call. onDraw picks the frame from the time
 * elapsed since mMovieStart, and while not paused each draw invalidates again so the animation
 * keeps running.
 */
package com.zenvaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF from a raw resource with {@link Movie}. Where the GIF cannot be decoded,
 * nothing is drawn.
 */
public class GifView extends View {

	private Movie mMovie;
	private long mMovieStart;
	private boolean mPaused;

	public GifView(Context context) {
		super(context);
		init();
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Movie is drawn in software only.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int rawResId) {
		InputStream is = getResources().openRawResource(rawResId);
		try {
			mMovie = Movie.decodeStream(is);
		} catch (RuntimeException e) {
			mMovie = null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		// A zero start makes onDraw restart the clock, so a new GIF plays from its first frame.
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
		if (!paused) {
			// Resuming restarts the animation from the beginning, not from the paused frame.
			mMovieStart = 0;
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null && mMovie.width() > 0 && mMovie.height() > 0) {
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
					resolveSize(mMovie.height(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		if (duration <= 0) {
			// A duration of 0, as for a single-frame GIF, would make the modulo below divide by
			// zero, so one second is used instead.
			duration = 1000;
		}
		if (!mPaused) {
			// Elapsed time wraps around the duration. With a 1200 ms duration and 3000 ms elapsed,
			// the frame at 600 ms is shown.
			mMovie.setTime((int) ((now - mMovieStart) % duration));
		}
		// scaled to fit the view, centred
		float scale = Math.min((float) getWidth() / mMovie.width(),
				(float) getHeight() / mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2f,
				(getHeight() - mMovie.height() * scale) / 2f);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		// Redrawing stops while paused or not VISIBLE. setPaused(false) or any other invalidate
		// starts it again.
		if (!mPaused && getVisibility() == View.VISIBLE) {
			invalidate();
		}
	}
}
