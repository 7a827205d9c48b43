/*
 * Wraps Glide calls behind one lazily created instance. Plain loads show the placeholder until the
 * image arrives. Circle loads pass the decoded bitmap through a transformation that crops its
 * centre square and paints it as a disc.
 */
package com.zenvaria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Image loading through Glide.
 */
public class GlideUtils {
	private static GlideUtils instance;

	private GlideUtils() {
	}

	public static GlideUtils getInstance() {
		if (instance == null) {
			instance = new GlideUtils();
		}
		return instance;
	}

	public void load(Context context, String url, ImageView imageView, int placeholderId) {
		Glide.with(context).load(url).placeholder(placeholderId).into(imageView);
	}

	/**
	 * Loads the image cropped to a circle (e.g. an avatar); errorId 0 means no error image.
	 */
	public void LoadCircleBitmap(Context context, String url, ImageView imageView,
			int placeholderId, int errorId) {
		Glide.with(context).load(url).placeholder(placeholderId).error(errorId)
				.transform(new CircleTransform(context)).into(imageView);
	}

	/**
	 * Centre-crops the bitmap to the largest circle that fits.
	 */
	private static class CircleTransform extends BitmapTransformation {

		CircleTransform(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			// Size is the side of the largest square that fits, and x and y centre that square. A
			// 200×120 bitmap gives size 120, x 40 and y 0.
			int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
			int x = (toTransform.getWidth() - size) / 2;
			int y = (toTransform.getHeight() - size) / 2;
			Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);

			// Takes a bitmap of this size from Glide's pool when one is free, and otherwise
			// allocates one.
			Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			// The shader draws the square's pixels at their own coordinates, so a circle of radius
			// size/2 centred at (r, r) shows the square cut round. Anti-aliasing smooths the edge.
			paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP,
					BitmapShader.TileMode.CLAMP));
			paint.setAntiAlias(true);
			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);
			return result;
		}

		@Override
		public String getId() {
			// Glide uses this id in its cache key. If the way the circle is drawn changes, the id
			// must change too, or earlier cached results are reused.
			return "GlideUtils.CircleTransform";
		}
	}
}
