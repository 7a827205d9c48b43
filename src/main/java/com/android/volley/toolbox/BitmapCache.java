package com.android.volley.toolbox;

import com.yy.util.BitmapLruCache;

/**
 * A BitmapLruCache of an eighth of the VM's maximum memory.
 */
public class BitmapCache extends BitmapLruCache {

    public BitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }
}
