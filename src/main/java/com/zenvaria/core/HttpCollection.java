/*
 * Wraps three ways to send requests through the shared Volley queue from MyVolley: form POSTs with
 * or without an explicit url, and a multipart file upload with a progress listener. Each method
 * builds a request that carries ClientInfo for the context. It overrides getParams to layer the
 * caller's parameters over MyVolley's common ones, then enqueues the request. Results arrive later
 * through the supplied listeners, not as return values.
 */
package com.zenvaria.core;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.MyStringRequest;
import com.zenvaria.app.MyVolley;
import com.zenvaria.bean.ClientInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 类描述: 整合所有网络端的请求方法
 */
public class HttpCollection {
    // POST请求的默认方法

    /**
     * 网络请求类
     *
     * @param mContext   上下文
     * @param url        请求路径
     * @param mMap       请求参数
     * @param listener   成功回调
     * @param errListner 失败回调
     */
    public static void requestDataforPost(Context mContext, String url, Map<String, String> mMap, Response.Listener<String> listener, Response.ErrorListener errListner) {
        RequestQueue queue = MyVolley.getRequestQueue();
        MyStringRequest request = new MyStringRequest(Request.Method.POST, url, listener, errListner, ClientInfo.build(mContext)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Caller entries are copied over the common parameters with putAll, so a caller
                // key with the same name replaces the common value; a null mMap sends only the
                // common set.
                Map<String, String> params = MyVolley.getParams();
                if (mMap != null)
                    params.putAll(mMap);
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * 网络请求类
     *
     * @param mContext   上下文
     * @param mMap       请求参数
     * @param listener   成功回调
     * @param errListner 失败回调
     */
    public static void requestDataforPost(Context mContext, Map<String, String> mMap, Response.Listener<String> listener, Response.ErrorListener errListner) {
        RequestQueue queue = MyVolley.getRequestQueue();
        // Same as the url overload, except that no url is passed to MyStringRequest.
        MyStringRequest request = new MyStringRequest(Request.Method.POST, listener, errListner, ClientInfo.build(mContext)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = MyVolley.getParams();
                if (mMap != null)
                    params.putAll(mMap);
                return params;
            }
        };
        queue.add(request);
    }

    //文件上传

    /**
     * 文件上传
     *
     * @param mContext   上下文
     * @param url        请求路径
     * @param params     请求参数
     * @param listener   成功回调
     * @param errListner 失败回调
     * @param key        文件上传总的key
     * @param file       文件列表
     * @param progressListener 进度回调
     */
    public static void requestFileUpload(Context mContext, String url, final Map<String, String> params, Response.Listener<String> listener,
                                         Response.ErrorListener errListner, String key, List<File> file, CustomMultiPartEntity.ProgressListener progressListener) {
        RequestQueue queue = MyVolley.getRequestQueue();
        UploadFileRequest request = new UploadFileRequest(url, errListner, listener, key, file, params, ClientInfo.build(mContext),progressListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Common parameters come first, then the caller's params, which win on a duplicate
                // key; null params are skipped.
                Map<String, String> map = MyVolley.getParams();
                if (params != null) map.putAll(params);
                return map;
            }
        };
        // Enqueuing returns at once; success and failure come back later through listener and
        // errListner.
        queue.add(request);
    }
}
