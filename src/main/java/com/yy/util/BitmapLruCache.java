/*
 * Keeps decoded bitmaps in memory keyed by URL for Volley's ImageLoader, evicting the least
 * recently used ones once their summed byte sizes exceed maxSize.
 */
package com.yy.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for a Volley ImageLoader; the size is in bytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counts pixel bytes: a 100×50 ARGB_8888 bitmap has 400 row bytes, so it uses 20,000 of
        // maxSize.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
