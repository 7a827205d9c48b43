/*
 * Reads and writes single typed values in the private "config" preferences file, fetching it anew
 * on each call. Each save uses commit, which writes synchronously and blocks the calling thread
 * until the write finishes.
 */
package com.zenvaria.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed get/save over the app's private "config" preferences.
 */
public class SharedPreferencesUtils {
	private static final String FILE_NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		// Returns the default when the key is absent. A key stored with another type makes the
		// platform throw ClassCastException.
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}
}
