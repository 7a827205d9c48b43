/*
 * Sends a multipart POST through Volley. The constructor adds one file part per file, all under
 * the same key. getBody adds String parts from getParams and serializes everything once into a
 * byte array. The response body is decoded as a String for the success listener. Headers come from
 * clientInfo.getHeadMap. Because progress is reported while getBody writes into memory, it tracks
 * building the body rather than sending it.
 */
package com.zenvaria.core;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenvaria.bean.ClientInfo;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * A Volley POST of a multipart body: every file as a part named key, then the String params
 * from getParams(). Progress is reported while the body is built. Note the argument order:
 * the error listener comes before the success listener.
 */
public class UploadFileRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private final ClientInfo clientInfo;
    private final CustomMultiPartEntity entity;
    private byte[] body;

    public UploadFileRequest(String url, Response.ErrorListener errorListener,
                             Response.Listener<String> listener, String key, List<File> files,
                             Map<String, String> params, ClientInfo clientInfo,
                             CustomMultiPartEntity.ProgressListener progressListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        this.clientInfo = clientInfo;
        // Responses to this request are not stored in Volley's cache.
        setShouldCache(false);
        entity = new CustomMultiPartEntity(progressListener);
        // A null files list gives a body with only the String params.
        if (files != null) {
            for (File file : files) {
                entity.addPart(key, new FileBody(file));
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return clientInfo.getHeadMap();
    }

    @Override
    public String getBodyContentType() {
        // The boundary in this header must match the one written into the body, which is why both
        // come from the same entity.
        return entity.getContentType().getValue();
    }

    /**
     * Built once, so a retry sends the same body.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        // The body is built only on the first call. Later calls return the stored bytes instead of
        // adding the params to the entity again.
        if (body == null) {
            Map<String, String> params = getParams();
            try {
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        entity.addPart(entry.getKey(),
                                new StringBody(entry.getValue(), Charset.forName("UTF-8")));
                    }
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Serializes into memory, so the whole upload, files included, is held as one
                // array, and the progress callbacks fire here.
                entity.writeTo(bos);
                body = bos.toByteArray();
            } catch (IOException e) {
                // On failure, body stays null and null is returned.
                VolleyLog.e("UploadFileRequest: %s", e.toString());
            }
        }
        return body;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset that HttpHeaderParser takes from the response headers.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
