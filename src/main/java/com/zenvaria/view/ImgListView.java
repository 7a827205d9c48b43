/*
 * Adds one header image to a ListView at construction, so the first adapter row sits at list
 * position 1. Callers can set that image from a resource, a file path or a bitmap.
 */
package com.zenvaria.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * A ListView whose position 0 is a header image (the adapter's rows start at position 1).
 */
public class ImgListView extends ListView {

	private ImageView mHeaderImage;

	public ImgListView(Context context) {
		super(context);
		init(context);
	}

	public ImgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderImage = new ScaleImageView(context);
		mHeaderImage.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		// Null data with isSelectable false means the header cannot be clicked or selected as a
		// row.
		addHeaderView(mHeaderImage, null, false);
	}

	public void setImageId(int resId) {
		mHeaderImage.setImageResource(resId);
	}

	/** Shows a local image file. */
	public void setImageUrl(String path) {
		// If the path cannot be decoded, the current header image stays unchanged.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			mHeaderImage.setImageBitmap(bitmap);
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		mHeaderImage.setImageBitmap(bitmap);
	}
}
