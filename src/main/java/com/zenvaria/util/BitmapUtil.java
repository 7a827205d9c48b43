package com.zenvaria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps no larger than the given bounds (a bound of 0 or less means no limit).
 */
public class BitmapUtil {

	/**
	 * @return the decoded file, or null when it cannot be decoded
	 */
	public static Bitmap getBestBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = getSampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getBestBitmap(Context context, Uri uri, int maxWidth, int maxHeight)
			throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		close(in);
		options.inSampleSize = getSampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		close(in);
		return bitmap;
	}

	/**
	 * The smallest power of two that brings the image within the bounds.
	 */
	private static int getSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		int sampleSize = 1;
		if (maxWidth > 0) {
			while (options.outWidth / sampleSize > maxWidth) {
				sampleSize *= 2;
			}
		}
		if (maxHeight > 0) {
			while (options.outHeight / sampleSize > maxHeight) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}

	private static void close(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
