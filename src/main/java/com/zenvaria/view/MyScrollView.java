/*
 * Extends ScrollView to report scroll positions to one OnbottomListener. Each down, move or up
 * touch checks whether the content is scrolled exactly to its end, reporting onBottom, and reports
 * onScroll while isAnim is set, before ScrollView handles the event. onScrollChanged reports
 * onMoveDown for downward scrolls inside a 50 to 400 pixel band, or for any downward scroll while
 * isAnim is set, and reports onTop whenever the position is at most 50. The content child is
 * fetched lazily in both methods.
 */
package com.zenvaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	private int first_ScrollY_Move;//第一次手指接触到时的位置
	private int scrollY_Move;//动态当前滑动到的位置
	private int scrollY_Up;//手指放开时的位置
	/**
	 * First child, the scrolled content; its measured height minus this view's height is the
	 * largest reachable scroll Y.
	 */
	private View view;
	public boolean isAnim;
	/**
	 * Starts at 1 and is overwritten by the scroll Y of the first change, so the one-time
	 * onMoveDown below fires only if that first position is exactly 1.
	 */
	private int first=1;
	boolean   isFirst=true;
	boolean firstMove=true;
	private int cha;
	private boolean isBottom;
	public OnbottomListener listener;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyScrollView(Context context) {
		super(context);
	}
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		if (view == null) {
			view = getChildAt(0);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:

				// Exact match only: a 2000 px child in an 800 px view is at the bottom only at
				// scroll Y 1200, not 1199.
				if (getScrollY()==view.getMeasuredHeight()-getHeight()) {
					isBottom=true;
					if (listener!=null) {
						listener.onBottom(getScrollY());
					}
				}
				if (getScrollY() >= 0) {
					if (isAnim&&listener!=null) {
						listener.onScroll(getScrollY());
					}
				}
				break;

			default:
				break;
		}
		// Returning ScrollView's result keeps normal scrolling and flinging working after the
		// checks.
		return super.onTouchEvent(ev);
	}
	//监听器接口
	public interface OnbottomListener{
		void onMoveDown(int y);
		void onScroll(int y);
		void onTop();
		void onBottom(int y);
	}
	/**
	 * 给刷新的监听
	 * @param listener
	 */
	public  void setOnBottomListener(OnbottomListener   listener){
		this.listener=listener;
	}
	@Override
	protected void onScrollChanged(int currentX, int currentY, int oldX, int oldY) {
		super.onScrollChanged(currentX, currentY, oldX, oldY);
		if (firstMove) {
			first=getScrollY();
			firstMove=false;
		}
		if (view == null) {
			view = getChildAt(0);
		}
		if (first==1) {
			if (listener!=null) {
				listener.onMoveDown(getScrollY());
			}
			first=0;
		}
		
		// Moving from 120 to 130 with isAnim false fires; the same move at 40 or at 450 does not.
		if (currentY>oldY&&getScrollY()<=400&&getScrollY()>50&&!isAnim) {
			if (listener!=null) {
				listener.onMoveDown(getScrollY());
			}
		}
		if (isAnim&&currentY>oldY) {
			if (listener!=null) {
				listener.onMoveDown(getScrollY());
			}
		}
		// Fires on every change within the top 50 px, in either direction, and can follow an
		// onMoveDown from the same call.
		if (getScrollY()<=50) { //在顶部滑动
			if (listener!=null) {
				listener.onTop();
			}	
		}
	}

}
