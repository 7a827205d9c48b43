package com.zenvaria.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator; MainFragment only declares a field of this type.
 */
public class CirclePageIndicator extends View {

	public CirclePageIndicator(Context context) {
		super(context);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
