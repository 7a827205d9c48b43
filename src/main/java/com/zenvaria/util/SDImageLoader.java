/*
 * Shows images from local file paths through a Volley ImageCache keyed by the requested bounds and
 * the path. On a cache miss it decodes the file with BitmapUtil.getBestBitmap and stores the
 * result. A missing file or failed decode clears the view.
 */
package com.zenvaria.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;

public class SDImageLoader {
    ImageLoader.ImageCache mCache;


    public SDImageLoader(ImageLoader.ImageCache imageCache) {
        mCache = imageCache;
    }

    public void get(String file, ImageView imageView, int mMaxWidth, int mMaxHeight) {
        Bitmap bitmap = getBitmap(file, mMaxWidth, mMaxHeight);
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        else
            imageView.setImageBitmap(null);
    }


    /**
     * Bounds of 0 and 0 form their own cache key, separate from any sized request for the same
     * file.
     */
    public void get(String file, ImageView imageView) {
        get(file, imageView, 0, 0);
    }


    public Bitmap getBitmap(String url, int mMaxWidth, int mMaxHeight) {
        Bitmap bitmap = mCache.getBitmap(getKey(url, mMaxWidth, mMaxHeight));
        if (bitmap == null) {
            File f = new File(url);
            if (f.exists()) {
                bitmap = BitmapUtil.getBestBitmap(url, mMaxWidth, mMaxHeight);
                if (bitmap != null)
                    mCache.putBitmap(getKey(url, mMaxWidth, mMaxHeight), bitmap);
            }
        }
        return bitmap;
    }

    /**
     * For path /sd/a.jpg with bounds 100 and 200, the key is #W100#H200/sd/a.jpg.
     */
    public String getKey(String path, int mMaxWidth, int mMaxHeight) {
        return new StringBuilder(path.length() + 12).append("#W").append(mMaxWidth).append("#H").append(
                mMaxHeight).append(path).toString();
    }

}
