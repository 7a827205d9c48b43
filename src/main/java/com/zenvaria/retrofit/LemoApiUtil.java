package com.zenvaria.retrofit;

import com.zenvaria.app.LemoApiURL;

import java.util.HashMap;

import retrofit.RestAdapter;

/**
 * Holds the Retrofit adapter on LemoApiURL.HOST and the LemoApi made from it.
 */
public class LemoApiUtil {
	private static LemoApiUtil instance;
	private LemoApi lemoApi;

	private LemoApiUtil() {
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(LemoApiURL.HOST)
				.build();
		lemoApi = restAdapter.create(LemoApi.class);
	}

	public static LemoApiUtil getInstance() {
		if (instance == null) {
			instance = new LemoApiUtil();
		}
		return instance;
	}

	public LemoApi getLemoApi() {
		return lemoApi;
	}

	/**
	 * A new map of the default form fields (the same as MyVolley.getParams()).
	 */
	public HashMap<String, String> getDefaultMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", "YOUR_API_TOKEN");
		return map;
	}
}
