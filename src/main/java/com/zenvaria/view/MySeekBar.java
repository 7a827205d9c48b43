/*
 * Extends SeekBar to report, per touch gesture, whether the finger ended right or left of where it
 * went down, then lets SeekBar handle the event as usual. The public static isTouch switch and the
 * single static listener are shared by every instance; while isTouch is false all touches are
 * ignored.
 */
package com.zenvaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 自定义滚动的SeekBar类
 */

public class MySeekBar extends SeekBar {
	/**
	 * Static, so one listener serves every instance and each call to the setter replaces it.
	 */
	private static OnProgressListener mlistener;
	public static boolean isTouch = true;
	float downX;
	Drawable mThumb;

	public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySeekBar(Context context) {
		super(context);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b = false;
		// When false the method returns false without calling SeekBar, so no drag or tap changes
		// progress.
		if (isTouch) {
			Log.i("movexx", "move" + event.getAction());
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					float x = event.getX();
					float cha = x - downX;
					// Down at 100 and up at 130 gives 30, a right move; a plain tap gives 0 and
					// counts as left, as does 0.7, which the cast truncates to 0.
					int dis = (int) (cha);
					if (dis > 0) {// 右移

						if (mlistener != null) {
							mlistener.onMoveRight();
						}
					} else {
						if (mlistener != null) {
							mlistener.onMoveLeft();
						}
					}
					break;
			}
			b = super.onTouchEvent(event);
		}
		return b;
	}

	public static void setOnProgressListener(OnProgressListener listener) {
		mlistener = listener;
	}

	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		// Kept so callers can read the thumb back through getSeekBarThumb.
		mThumb = thumb;
	}

	public Drawable getSeekBarThumb() {
		return mThumb;
	}

	public interface OnProgressListener {
		void onMoveLeft();

		void onMoveRight();
	}
}
