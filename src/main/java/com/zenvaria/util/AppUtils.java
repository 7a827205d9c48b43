package com.zenvaria.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Small static helpers used across the screens.
 */
public class AppUtils {

	/** DES key shared with the server. */
	private static final String DES_KEY = "zenvaria";

	/**
	 * @return true when a network is connected
	 */
	public static boolean checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkNetworkAvailable(Context context) {
		return checkNetWork(context);
	}

	public static boolean getNetWorkStatus(Context context) {
		return checkNetWork(context);
	}

	public static void openKeybord(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	public static void closeKeybord(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * DES/ECB/PKCS5Padding with the shared key; UTF-8 in, Base64 (no wrap) out.
	 */
	public static String DESencode(String text) throws Exception {
		SecretKeySpec key = new SecretKeySpec(DES_KEY.getBytes("UTF-8"), "DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] bytes = cipher.doFinal(text.getBytes("UTF-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * Blocking download; call it off the main thread. Returns null on failure.
	 */
	public static Drawable loadImageFromNetwork(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return Drawable.createFromStream(in, "image");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * @return the manifest meta-data value of key, or null
	 */
	public static String getAppMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return the versionCode as text, "" if unknown
	 */
	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getWindowHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Keeps at most two decimals and drops trailing zeros, working on the text only:
	 * "￥12.0" gives "￥12", "12.50" gives "12.5", "12.345" gives "12.34".
	 */
	public static String scalePoint(String price) {
		int point = price.indexOf('.');
		if (point < 0) {
			return price;
		}
		int end = Math.min(price.length(), point + 3);
		while (end > point + 1 && price.charAt(end - 1) == '0') {
			end--;
		}
		if (end == point + 1) {
			end = point;
		}
		return price.substring(0, end);
	}

	/**
	 * Text whose chars [start, end) show the drawable resId at w x h px.
	 */
	public static SpannableString verSpan(Context context, String text, int resId,
			int w, int h, int start, int end) {
		SpannableString span = new SpannableString(text);
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, w, h);
		span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
