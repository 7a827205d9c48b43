/*
 * Volley error callback that logs each network error and shows a short connection-error toast on
 * the given activity, both only while isDebug is true.
 */
package com.zenvaria.bean;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 自定义通用 ErrorListener
 */
public class MyErrorListener implements Response.ErrorListener {
    private final static String TAG = "MyErrorListener";
    private Activity activity;
    /**
     * Never changed in the shown code, so every error is logged and toasted.
     */
    private boolean isDebug = true;

    public MyErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (isDebug) {
            Log.i(TAG, volleyError.toString());
            Toast.makeText(activity, "网络连接异常,请检查您的网络", Toast.LENGTH_SHORT).show();
        }
    }
}
