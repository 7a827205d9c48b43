package com.zenvaria.retrofit;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Server calls made through Retrofit (paths relative to LemoApiURL.HOST).
 */
public interface LemoApi {

	/**
	 * Sends the phone's details; the body is a Result&lt;Phone&gt; (same call as APPURL_PHONE).
	 */
	@FormUrlEncoded
	@POST("/phone/info")
	void getPhoneInfo(@FieldMap Map<String, String> fields, Callback<Response> callback);
}
