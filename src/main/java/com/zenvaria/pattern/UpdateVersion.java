/*
 * Asks the server whether a newer app version exists, records the answer and may offer the update
 * to the user. updateData reads the installed versionCode into a field and queues a POST. When
 * Volley builds the request body, it reads that field along with the channel. The response
 * listener parses a Result<Version>. It then calls versionChanged, which sets the flag, saves it
 * to shared preferences and pushes it to each registered observer. After a 1000 ms delay it shows
 * the update dialog. Both updateData and the observer methods rely on the Activity constructor,
 * which sets the context and creates the observer list.
 */
package com.zenvaria.pattern;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MyStringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.app.MyApp;
import com.zenvaria.app.MyVolley;
import com.zenvaria.bean.ClientInfo;
import com.zenvaria.bean.MyErrorListener;
import com.zenvaria.bean.Result;
import com.zenvaria.bean.Version;
import com.zenvaria.main.MainActivity;
import com.zenvaria.main.R;
import com.zenvaria.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class UpdateVersion implements Subject {
	
	/**
	 * Activity used for package lookup, Volley client info, dialogs, toasts, intents and shared
	 * preferences.
	 */
	private Activity context;
	/**
	 * Observers are notified in the order they were registered.
	 */
	public ArrayList<MyObserver> observers;
	/**
	 * Last outcome of a check, handed to every observer by notifyObservers.
	 */
	private boolean hasNewVersion;
	/**
	 * Installed versionCode, set before the request is queued and read later by getParams; it
	 * stays at its previous value (0 initially) if the package lookup throws.
	 */
	private int vercode;
	
	public UpdateVersion() {
	}
	
	public UpdateVersion(Activity activity){
		this.observers = new ArrayList<MyObserver>();
		this.context=activity;
	}
	
	/**
	 * A main value of "more" makes a "no update" result show a toast; any other value keeps that
	 * result silent.
	 */
	public void updateData(final String main) {
		PackageManager manager = context.getPackageManager();

		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);

			vercode = info.versionCode;// 版本号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		RequestQueue requestQueue = MyVolley.getRequestQueue();

		MyStringRequest updateRequest = new MyStringRequest(
				Request.Method.POST, LemoApiURL.APPURL_UPDATE,
				updatelistener(main), errlistener(),ClientInfo.build(context)) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The shared base parameter map is extended with the version code and a channel
				// name.
				Map<String, String> map = MyVolley.getParams();
				map.put("vercode", UpdateVersion.this.vercode + "");
				String flavor = null;
				// The channel comes from the app meta-data key "UMENG_CHANNEL", falling back to
				// "lemo" when that meta-data is absent.
				if (AppUtils.getAppMetaData(UpdateVersion.this.context, "UMENG_CHANNEL") != null) {
					flavor = AppUtils.getAppMetaData(UpdateVersion.this.context, "UMENG_CHANNEL");
				} else {
					flavor = "lemo";
				}
				map.put("channel", flavor);
				return map;
			}
		};
		requestQueue.add(updateRequest);

	}

	/**
	 * Failures are handled entirely by MyErrorListener, so hasNewVersion, the saved preference and
	 * the observers are left unchanged.
	 */
	private Response.ErrorListener errlistener() {
		return new MyErrorListener(context) {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				super.onErrorResponse(volleyError);
			}
		};
	}
	private Response.Listener<String> updatelistener(final String main) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {

				try {
					Gson gson = new Gson();
					final Result<Version> result = gson.fromJson(str,
							new TypeToken<Result<Version>>() {
							}.getType());
					// Only code 0 with non-null data counts as an update; any other code, or null
					// data, is reported as no new version.
					if (result.code == 0) {
						if (result.data != null) {
							versionChanged(true);
							// The dialog is posted 1000 ms later on the current thread's Handler,
							// while observers are notified immediately.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									// Escaped line-break markup in the server description is
									// turned into spaces before display.
									String introduction = result.data.description
											.replace("&lt;br /&gt;", " ");

									AlertDialog.Builder builder = new AlertDialog.Builder(
											context);
									builder.setTitle("发现新版本  "
											+ result.data.version);
									builder.setMessage(introduction);
									builder.setPositiveButton("马上更新",
											new DialogInterface.OnClickListener() {
												@Override
												@SuppressLint("NewApi")
												public void onClick(
														DialogInterface dialog,
														int which) {
													Uri url = Uri
															.parse(result.data.url);
													// Below API 11 (Honeycomb) the URL is handed to
													// whatever app handles ACTION_VIEW; from then on
													// DownloadManager fetches it.
													if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
														Intent intent = new Intent(
																Intent.ACTION_VIEW,
																url);
														context.startActivity(intent);
													} else {
														// An earlier file at external storage
														// /lemoapk/lemo2.apk, the same path the request
														// targets below, is deleted first.
														File file = new File(
																Environment
																		.getExternalStorageDirectory()
																		.getAbsolutePath(),
																"/lemoapk/"
																		+ "lemo2.apk");
														if (file.exists()) {
															file.delete();
														}
														DownloadManager downloadManager = (DownloadManager) context
																.getSystemService(Context.DOWNLOAD_SERVICE);
														DownloadManager.Request request = new DownloadManager.Request(
																url);
														// The download is hidden from the downloads UI and
														// titled with the app name.
														request.setVisibleInDownloadsUi(false);
														request.setTitle(context
																.getString(R.string.app_name));
														request.setDestinationInExternalPublicDir(
																"lemoapk",
																"lemo2.apk");
														downloadManager
																.enqueue(request);
													}
												}

											});
									// An update_type of 0 makes the update optional with a dismiss
									// button. Any other value forces it: there is no negative
									// button, the back key is swallowed and the dialog is not
									// cancelable.
									if (result.data.update_type == 0) {
										builder.setNegativeButton("以后再说",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
									} else {
										builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
											@Override
											public boolean onKey(
													DialogInterface dialog,
													int keyCode, KeyEvent event) {
												// Returning true consumes the back key so it cannot
												// close the dialog.
												if (keyCode == KeyEvent.KEYCODE_BACK) {
													return true;
												} else {
													return false;
												}
											}
										});
										// 设置点击对话框外部无效
										builder.create()
												.setCanceledOnTouchOutside(
														false);
										// This flag is set on the builder, so it applies to the
										// dialog that is created and shown below.
										builder.setCancelable(false);
									}
									builder.create().show();
								}
							}, 1000);
						} else {
							versionChanged(false);
							if ("more".equals(main)) {
								Toast.makeText(context, "已经是最新版本啦",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						versionChanged(false);
						if ("more".equals(main)) {
							Toast.makeText(context, "已经是最新版本啦",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JsonSyntaxException e) {
					// On malformed JSON, observers are not notified; in a develop build a toast is
					// shown, then MainActivity is started.
					e.printStackTrace();
					if (MyApp.DEVELOP) {
						Toast.makeText(context, "新版本解析错误", Toast.LENGTH_LONG)
								.show();
					}
					startMain();// 进入主页
				}
			}
		};
	}

	/**
	 * The order is field, then preference, then notification, so observers and later readers of
	 * the preference see the same value.
	 */
	private void versionChanged(boolean hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
		setVersionState(hasNewVersion);
		notifyObservers();
	}

	public void startMain() {
		context.startActivity(new Intent(context, MainActivity.class));
	}

	@Override
	public void registerObserver(MyObserver o) {
		observers.add(o);
	}

	/**
	 * Removes the first element equal to o; an observer that was never registered is a no-op.
	 */
	@Override
	public void removeObserver(MyObserver o) {
		int i = observers.indexOf(o);
		if (i >= 0) {
			observers.remove(i);
		}
	}

	@Override
	public void notifyObservers() {
		// Size is re-read on each pass, so an observer added during update is also notified in
		// this loop.
		for (int i = 0; i < observers.size(); i++) {
			MyObserver myObserver = observers.get(i);
			myObserver.update(hasNewVersion);
		}
	}

	/**
	 * Stored in the private "phone" preferences under "hasNewVersion"; apply() writes
	 * asynchronously.
	 */
	public void setVersionState(boolean hasNew) {
		context.getSharedPreferences("phone", Context.MODE_PRIVATE)
				.edit().putBoolean("hasNewVersion", hasNew).apply();
	}
}
