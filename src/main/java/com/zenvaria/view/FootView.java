/*
 * Loading footer that inflates layout_loading_footer into itself, plays the loading_bottom GIF and
 * switches to a no-more text once loading has finished.
 */
package com.zenvaria.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaria.main.R;

/**
 * 页脚布局
 */
public class FootView extends LinearLayout {

	private GifView gif1;
	private View textView;
	private TextView tv_nomore;

	public FootView(Context context) {
		super(context);
		view = LayoutInflater.from(context).inflate(
				R.layout.layout_loading_footer, this);
		gif1 = (GifView) findViewById(R.id.gif1);
		gif1.setMovieResource(R.raw.loading_bottom);
		tv_nomore = (TextView) findViewById(R.id.tv_nomore);
	}

	/**
	 * Passing true hides the GIF and shows tv_nomore, and false does the reverse, so exactly one
	 * of them is visible.
	 */
	public void update(boolean finish) {
		if (finish) {
			gif1.setVisibility(View.GONE);
			tv_nomore.setVisibility(View.VISIBLE);
		} else {
			gif1.setVisibility(View.VISIBLE);
			tv_nomore.setVisibility(View.GONE);
		}
	}

	private View view;
	private WebView webView;
	private View progress;
}
