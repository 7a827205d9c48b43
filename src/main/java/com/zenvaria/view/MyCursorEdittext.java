/*
 * An EditText with no added behavior; its four constructors pass straight to the matching EditText
 * ones, so it can be built from code or from XML with style arguments.
 */
package com.zenvaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyCursorEdittext extends EditText {

	/**
	 * The style-resource constructor of EditText exists only from API 21.
	 */
	@SuppressLint("NewApi")
	public MyCursorEdittext(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public MyCursorEdittext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyCursorEdittext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCursorEdittext(Context context) {
		super(context);
	}

}
