package com.zenvaria.view.cropper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The avatar cropper: the served edmodo cropper's view.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
