/*
 * Holds process-wide Volley objects in static fields: a request queue, an ImageLoader with a
 * bitmap cache, and a separate loader for local files. init creates the queue and ImageLoader
 * together, and is called by getRequestQueue(Context) when the queue is missing. The no-argument
 * getters throw until that has happened. The getParams methods build fresh form-field maps that
 * carry a token value.
 */
package com.zenvaria.app;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.yy.util.BitmapLruCache;
import com.zenvaria.util.SDImageLoader;

import java.util.HashMap;
import java.util.Map;

public class MyVolley {

    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;
    private static SDImageLoader mSDImageLoader;

    private MyVolley() {
    }

    /**
     * getMemoryClass is in megabytes, so multiplying by 1024 * 1024 turns it into bytes before it
     * is divided.
     */
    static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);

        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // use a quarter of the app's memory class for the bitmap cache
        int cacheSize = 1024 * 1024 * memClass / 4;
        // With a memory class of 64, cacheSize is 1024 * 1024 * 64 / 4, which is 16,777,216.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
    }

    /**
     * Throws until init has run, for example through getRequestQueue(Context).
     */
    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * Lazily creates the queue and ImageLoader on first use. The context is only read when the
     * queue is still null.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            init(context);
        }

        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * mImageLoader is only set by init, so a queue must be obtained through
     * getRequestQueue(Context) before this is called.
     */
    public static ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }

    /**
     * Returns a new map holding the given model and the token field.
     */
    public static Map<String, String> getParams(String model) {
        Map<String, String> map = new HashMap<>();
        map.put("model", model);
        map.put("token", "YOUR_API_TOKEN");
        return map;
    }

    /**
     * Returns a new map on each call, holding the default form fields.
     */
    public static Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("token", "YOUR_API_TOKEN");
        return map;
    }

    /**
     * Loader for local image files, with its own memory cache (an eighth of the memory class).
     */
    public static SDImageLoader getSDImageLoader(Context context) {
        // Created once on first call. With a memory class of 64, the cache size is 1024 * 1024 *
        // 64 / 8, which is 8,388,608. The context is ignored on later calls.
        if (mSDImageLoader == null) {
            int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            mSDImageLoader = new SDImageLoader(new BitmapLruCache(1024 * 1024 * memClass / 8));
        }
        return mSDImageLoader;
    }
}
