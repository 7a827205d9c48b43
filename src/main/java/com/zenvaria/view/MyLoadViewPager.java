/*
 * A ViewPager whose own touch handling depends on isChart. When it is false the pager handles the
 * touch and always claims it, and when it is true it declines it so the event goes back up. The
 * move listener is kept in a static field, so setting it on one pager replaces it for every
 * instance, and onDraw keeps the last Canvas it received.
 */
package com.zenvaria.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyLoadViewPager extends ViewPager {

	private float firstX;
	private float moveX;
	public static boolean isCanMove = false;

	public boolean isChart;

	public MyLoadViewPager(Context context) {
		super(context);
	}

	public MyLoadViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean result = true;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	// ==============================可左右滑
	public boolean isCanScroll = true;
	private boolean isFirst = true;

	public void setCanScroll(boolean b) {
		this.isCanScroll = b;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 图表模式下不消费触摸事件
		if (!isChart) {
			super.onTouchEvent(event);
			return true;
		} else {
			return false;
		}
	}

	public interface OnMoveListener {
		public void onMoveLeft();
	}

	/**
	 * Static, so all pagers share one listener.
	 */
	public static OnMoveListener moveListener;

	public void setOnMoveListener(OnMoveListener listener) {
		moveListener = listener;
	}

	public OnMoveListener getOnMoveListener() {
		return moveListener;
	}

	public Canvas canvas;

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the Canvas from the latest draw pass is kept; each onDraw call replaces it.
		this.canvas = canvas;

		super.onDraw(canvas);

	}

}
