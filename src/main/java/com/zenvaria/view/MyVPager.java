/*
 * Extends ViewPager with touch swiping turned off: canScroll is never set true in this class, so
 * both touch methods return false and pages change only through code.
 */
package com.zenvaria.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyVPager extends ViewPager {
	// 为false时不处理触摸事件，即禁止滑动
	private boolean canScroll = false;

	public MyVPager(Context context) {
		super(context);
	}

	public MyVPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		if (canScroll) {
			return super.onInterceptTouchEvent(arg0);
		} else {
			// Not intercepting lets child views of the pages receive their own touches.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		if (canScroll) {
			return super.onTouchEvent(arg0);
		} else {
			return false;
		}
	}
}
