/*
 * Shows a looping loading animation: each constructor inflates one layout, starts the raw loading
 * movie in its GifView, sizes that view against the screen and adds the layout as this view's only
 * child. update() then hides or shows the animation.
 */
package com.zenvaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvaria.main.R;
import com.zenvaria.util.DimenTool;

/**
 * 加载的图
 */
public class LoadGifView extends LinearLayout {

	private GifView gif1;

	public LoadGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadGifView(Context context) {
		super(context);
		init();
	}

	@SuppressLint("NewApi")
	public LoadGifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_loading_goods, null);

		gif1 = (GifView) v.findViewById(R.id.gif_view);
		gif1.setMovieResource(R.raw.loading);
		gif1.setPaused(false);

		// Integer division runs before the multiply, so the size grows in steps: a 1080 px wide
		// screen gives 1080 / 360 * 48 = 144 px, while a 700 px one gives 1 * 48 = 48 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(DimenTool.getWidthPx(getContext()) / 360) * 48,
				(DimenTool.getHeightPx(getContext()) / 592) * 120);

		gif1.setLayoutParams(params);
		this.addView(v);
	}

	/**
	 * True sets GONE, so the animation also gives up its space; false shows it again.
	 */
	public void update(boolean b) {
		if (b)
			gif1.setVisibility(View.GONE);
		else
			gif1.setVisibility(View.VISIBLE);
	}
}
