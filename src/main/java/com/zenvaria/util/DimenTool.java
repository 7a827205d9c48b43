/*
 * Converts dp to pixels and reads the screen size, all from the context's display metrics.
 */
package com.zenvaria.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to px and the screen size in px.
 */
public class DimenTool {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the truncating cast rounds positive values to the nearest pixel: 5 dp
		// at density 1.5 is 7.5, which gives 8.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getWidthPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getHeightPx(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
