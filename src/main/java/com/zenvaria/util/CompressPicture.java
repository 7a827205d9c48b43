package com.zenvaria.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture for upload.
 */
public class CompressPicture {
	private static final int MAX_SIZE = 1280;
	private static final int QUALITY = 80;

	/**
	 * Writes the picture at path, at most 1280 px a side, as a temporary JPEG and returns it.
	 * When the picture cannot be decoded or written, the original file is returned.
	 */
	public File cutPicture(String path) {
		Bitmap bitmap = BitmapUtil.getBestBitmap(path, MAX_SIZE, MAX_SIZE);
		if (bitmap == null) {
			return new File(path);
		}
		try {
			File file = File.createTempFile("upload", ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return new File(path);
		} finally {
			bitmap.recycle();
		}
	}
}
