/*
 * Splash screen that makes sure the device's brand and model are cached before it opens
 * GuideActivity. initData calls start, which first sets up the "phone" preferences and the API
 * helper that getPhone and UpadtePhoneInfo depend on. When brand or model is missing, the device
 * details from getPhoneInfo are posted, and the returned brand and model are stored. Every path
 * ends in startMain. Its goNext flag makes sure GuideActivity is opened and this screen is
 * finished only once, even though the timer, the network callbacks and onActivityResult can all
 * reach it.
 */
package com.zenvaria.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.base.LemoActivity;
import com.zenvaria.bean.Phone;
import com.zenvaria.bean.Result;
import com.zenvaria.frg.MyDialogFragment;
import com.zenvaria.retrofit.LemoApiUtil;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.DimenTool;
import com.zenvaria.util.SIMCardInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class StartActivity extends LemoActivity {
	/**
	 * Becomes true as soon as a launch of GuideActivity is queued; startMain and the fallback
	 * timer both check it.
	 */
	private boolean goNext = false;
	private String version;
	private String source;
	private SharedPreferences sharedPreferences;
	private LemoApiUtil lemoApiUtil;
	/**
	 * Must run before getPhone, since it assigns the preferences and API fields. When offline,
	 * only the no-network dialog is shown and the timer below still moves on.
	 */
	void start() {
		sharedPreferences = getSharedPreferences("phone", MODE_PRIVATE);
		lemoApiUtil = LemoApiUtil.getInstance();
		if (AppUtils.checkNetworkAvailable(this)){
			getPhone();
		}
		else {
			showHintDialog();
		}
		// Fallback for the offline case, a slow or failed request, or a nonzero result code. After
		// 1000 ms it goes on if nothing else has, so GuideActivity opens roughly 1.5 s after start
		// at the latest.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!goNext) {
					startMain();
				}
			}
		}, 1000);
	}

	/**
	 * The server request is skipped once both values are stored, so usually only the first launch
	 * sends it.
	 */
	private void getPhone() {
		String brand = sharedPreferences.getString("brand", null);
		String model = sharedPreferences.getString("model", null);
		if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(model)){
			UpadtePhoneInfo();
		} else {
			//手机本地信息已存在
			startMain();
		}
	}

	private void showHintDialog() {
		MyDialogFragment dialogFragment = MyDialogFragment
				.newInstance(MyDialogFragment.NONETWORK_DIALOG);
		dialogFragment.show(getSupportFragmentManager(), "NetWorkDialogFrg");
	}

	/**
	 * The raw response bytes are parsed as Result<Phone>. Only code 0 stores brand and model;
	 * commit writes them synchronously before moving on. A parse error or network failure also
	 * proceeds, and a failure additionally shows its message in a toast.
	 */
	void UpadtePhoneInfo() {
		lemoApiUtil.getLemoApi().getPhoneInfo(
				getPhoneInfo(), new retrofit.Callback<Response>() {
					@Override
					public void success(Response t, Response response) {
						String res = new String(((TypedByteArray) t.getBody()).getBytes());
						try {
							Result<Phone> baseResult = new Gson().fromJson(
									res, new TypeToken<Result<Phone>>(){}.getType());
							if (baseResult.code == 0) {
								sharedPreferences
										.edit()
										.putString("brand",
												baseResult.data.brand)
										.putString("model",
												baseResult.data.model).commit();
								startMain();
								goNext = true;
							}
						} catch (JsonSyntaxException e){
							e.printStackTrace();
							startMain();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(getApplicationContext(),
								error.getMessage(), Toast.LENGTH_SHORT).show();
						startMain();
					}
				});
	}

	/**
	 * Collects the fields posted to the server. As a side effect it also stores deviceId in the
	 * "phone" preferences. The screen is sent as width*height, e.g. "720*1280".
	 */
	public HashMap<String, String> getPhoneInfo() {
		String screen = DimenTool.getWidthPx(this) + "*"
				+ DimenTool.getHeightPx(this);
		SIMCardInfo simCardInfo = new SIMCardInfo(this);
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		SharedPreferences sharedPreferences = getSharedPreferences("phone",
				MODE_PRIVATE);
		sharedPreferences.edit().putString("deviceId", deviceId).apply();
		String phone = simCardInfo.getNativePhoneNumber();
		String brand = Build.BRAND;
		String model = Build.MODEL;
		String vercode = Build.VERSION.RELEASE;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// If the package lookup fails, version stays null and app_version is sent as the text
			// "null"; mobile behaves the same way when no number is read.
			version = packInfo.versionName + "";
			ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			// The channel is read from the manifest meta-data entry UMENG_CHANNEL.
			source = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		HashMap<String, String> defaultMap = lemoApiUtil.getDefaultMap();
		defaultMap.put("deviceid", deviceId);
		defaultMap.put("os_version", "android" + vercode);
		defaultMap.put("app_version", version + "");
		defaultMap.put("source", source);
		defaultMap.put("phone_brand", brand);
		defaultMap.put("phone_model", model);
		defaultMap.put("screen", screen);
		defaultMap.put("mobile", phone + "");
		return defaultMap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 proceeds to the next screen; other results are ignored here.
		if (requestCode == 100){
			startMain();
			goNext = true;
		}
	}

	/**
	 * Opens GuideActivity after 500 ms and finishes this screen. It does nothing once goNext is
	 * true, and sets it as it queues the launch.
	 */
	public void startMain() {
		if (!goNext) {
			goNext = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(getBaseContext(),
							GuideActivity.class));
					finish();
				}
			}, 500);
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_start;
	}

	@Override
	protected void initData() {
		start();
	}

	@Override
	protected void initView() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking start, matched by onPageEnd in onPause.
		MobclickAgent.onPageStart("StartActivity"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StartActivity");
		MobclickAgent.onPause(this);
	}
}
