/*
 * Extends RelativeLayout to build its own content at construction: every constructor calls init,
 * which inflates layout_mytouch_rl, finds a seek bar and two views there, sets the seek bar's
 * progress to 50 and adds the inflated tree as a child. The two views are public so callers can
 * attach behaviour to them.
 */
package com.zenvaria.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zenvaria.main.R;

/**
 * 自定义规则-自定义移动类
 */

public class MyTouchRelativerLayout extends RelativeLayout {
	float x;
	float distence;
	SeekBar seekbar;
	int lx;
	int ly;

	View iv_move;
	public View moveleft, moveright;

	@TargetApi(21)
	public MyTouchRelativerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public MyTouchRelativerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public MyTouchRelativerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyTouchRelativerLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		// With a null parent the root's layout_ attributes in the XML are not applied; addView
		// then gives it RelativeLayout's default wrap-content params.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_mytouch_rl, null);
		seekbar = (SeekBar) view.findViewById(R.id.seekbar_move);
		moveleft = view.findViewById(R.id.moveleft);
		moveright = view.findViewById(R.id.moveright);
		// Sets 50; against SeekBar's default maximum of 100 this is the midpoint.
		seekbar.setProgress(50);
		addView(view);
	}

}
