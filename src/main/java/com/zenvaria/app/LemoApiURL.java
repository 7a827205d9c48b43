/*
 * Gathers the server endpoint URLs as constants, each built by appending a path to HOST. HOST is
 * read from the JVM system property "api.host" when the class is first initialized, with the
 * built-in base URL as the fallback. The property therefore has to be set before any of these
 * constants is first used.
 */
package com.zenvaria.app;

/**
 * The full URL of every server call. The host is a setting: the system property "api.host",
 * which defaults to the app's own server.
 */
public class LemoApiURL {
	/**
	 * This is not a compile-time constant, so every constant below is computed at class
	 * initialization rather than inlined into callers. Changing the property afterwards has no
	 * effect on them.
	 */
	public static final String HOST = System.getProperty("api.host", "http://api.shop.example/v1");

	/**
	 * Each path starts with a slash and is appended as given, so a HOST ending in a slash would
	 * give URLs with a double slash.
	 */
	public static final String APPURL_UPDATE = HOST + "/app/update";
	public static final String APPURL_PHONE = HOST + "/phone/info";
	public static final String BRAND_BG = HOST + "/phone/brand_bg";
	public static final String APPURL_BANNER = HOST + "/banner/index";
	public static final String APPURL_GOODS_FEATURED = HOST + "/goods/featured";
	public static final String APPURL_GOODS_CATEGORY = HOST + "/goods/category";
	public static final String APPURL_GOODS_INDEX = HOST + "/goods/index";
	public static final String APPURL_GOODS_DETAIL = HOST + "/goods/detail";
	public static final String APPURL_GOODS_COMPARE = HOST + "/goods/compare";
	public static final String APPURL_SEARCH_FILTER = HOST + "/search/filter";
	public static final String APPURL_SEARCH_INDEX = HOST + "/search/index";
	public static final String SEARCH_HOT = HOST + "/search/hot";
	public static final String APPURL_ARTICLE = HOST + "/article/index";
	public static final String CHECK_NEWS = HOST + "/article/check";
	public static final String NEWS_COLLECT = HOST + "/article/collect";
	public static final String COLLECT_LIST = HOST + "/article/collect_list";
	public static final String WANT = HOST + "/want/operate";
	public static final String WANT_PRICE = HOST + "/want/price";
	public static final String WANT_LIST = HOST + "/want/list";
	public static final String WANT_CHECK = HOST + "/want/check";
	public static final String GET_CODE = HOST + "/member/get_code";
	public static final String LOGIN = HOST + "/member/login";
	public static final String MEMBER_MOBILE = HOST + "/member/mobile";
	public static final String SYNCDATA = HOST + "/member/sync";
	public static final String USER_INFO = HOST + "/member/info";
	public static final String EDITINFO = HOST + "/member/edit";
	public static final String AVATAR = HOST + "/member/avatar";
	public static final String APPURL_CUSTOM_HOTBACK = HOST + "/feedback/hot";
	public static final String APPURL_CUSTOM_UPLOAD = HOST + "/feedback/upload";
}
