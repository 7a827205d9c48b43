package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zenvaria.bean.ClientInfo;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A canned request for getting the response body for a given URL as a
 * String
 * 
 */
public class MyStringRequest extends Request<String> {
	private final Response.Listener<String> mListener;

	ClientInfo clientInfo;

	/**
	 * Creates a new request with the given method against the default base URL.
	 * 
	 * @param listener
	 *            Listener to receive the String response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public MyStringRequest(int method, Response.Listener<String> listener,
			Response.ErrorListener errorListener, ClientInfo clientInfo) {
		// This constructor always targets the fixed base URL. Only the method, listeners and
		// client info vary per call.
		super(method, "http://api.shop.example/v1", errorListener);
		mListener = listener;
		// Responses are never written to Volley's cache, so every request goes to the network even
		// though cache headers are still parsed below.
		setShouldCache(false);
		
		this.clientInfo = clientInfo;
	}

	/**
	 * Creates a new request with the given method.
	 *
	 * @param url URL to fetch the string at
	 * @param listener Listener to receive the String response
	 * @param errorListener Error listener, or null to ignore errors
	 */
	public MyStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, ClientInfo clientInfo) {
		super(method, url, errorListener);
		mListener = listener;
		setShouldCache(false);
		
		this.clientInfo = clientInfo;
	}

	/**
	 * Creates a new GET request.
	 *
	 * @param url URL to fetch the string at
	 * @param listener Listener to receive the String response
	 * @param errorListener Error listener, or null to ignore errors
	 */
	public MyStringRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, ClientInfo clientInfo) {
		this(Method.GET, url, listener, errorListener, clientInfo);
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// All headers come from clientInfo alone, so it must not be null when the request is sent.
		return clientInfo.getHeadMap();
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The charset comes from the Content-Type header. If the named charset is unsupported,
			// the catch decodes with the platform default instead.
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
