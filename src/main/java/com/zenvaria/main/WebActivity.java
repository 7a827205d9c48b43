/*
 * Hosts a WebView that shows an article, a shopping page or another URL passed in the launching
 * intent, with back, share and favourite controls around it. onCreate first finds the title-bar
 * views, then builds and configures the WebView, then reads the intent to pick the URL, title bar
 * and page client, loads the page and attaches the click handlers. The order matters because each
 * step uses views the step before it found or created. Page clients and a ten-second timer hide
 * the loading animation and show a bundled offline page when a load fails or stalls. Favourite
 * state is kept both in the local NewsDB and on the server, through HTTP posts that carry the
 * user's auth token.
 */
package com.zenvaria.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenvaria.app.BUS;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.app.MyApp;
import com.zenvaria.app.MyVolley;
import com.zenvaria.base.LemoActivity;
import com.zenvaria.bean.MyErrorListener;
import com.zenvaria.bean.News;
import com.zenvaria.bean.Product;
import com.zenvaria.core.HttpCollection;
import com.zenvaria.db.NewsDB;
import com.zenvaria.frg.TitleFrg;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.DimenTool;
import com.zenvaria.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends LemoActivity implements OnClickListener {

	private WebView webView;
	private String url;
	private ImageView img_back;
	private View title_gone;
	private News news;
	private ImageView web_back_ss;
	private LinearLayout title;
	private TextView web_title;
	/**
	 * Turns true once the page reports 20% progress; the ten-second timer in initmData shows the
	 * offline page only while it is still false.
	 */
	public boolean isCanFinish = false;
	private ImageView web_back;
	private ImageView web_share;
	private ImageView web_like;
	private TitleFrg titleFrg;
	private LinearLayout hint_layout;
	private Button btn_reload;
	private View gif;
	/**
	 * Activities able to receive the plain-text share intent; setShareApps fills it and
	 * addShareIntents reads it.
	 */
	private List<ResolveInfo> mApps;
	private int steps;
	private CustomProgressDialog progressDialog = null;

	public MyWebViewClient webViewClient = new MyWebViewClient();
	public MyWebChromeClient webChromeClient = new MyWebChromeClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so the progress-bar feature
		// is requested ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);
		super.onCreate(savedInstanceState);
		WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// Passes the application window manager into the WebView's static config callback by
		// reflection; onDestroy passes null back.
		setConfigCallback(windowManager);
		// intView must run before findView, which resizes or hides img_back and title_gone.
		// findView must run before initmData, which loads into the WebView that findView creates.
		intView();
		findView();
		initmData();
	}

	/**
	 * Attaches the back, favourite and share handlers; it runs at the end of initmData so that
	 * news has already been read from the intent.
	 */
	private void mClick() {
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					setResult(2);
					finish();
				}
			}
		});
		web_like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// operate ends as the local state after the click: 1 when the article is stored, 2
				// when it is not. So a failed delete reports 1 and a failed add reports 2.
				int operate = 1;
				if (news != null) {
					if (NewsDB.newInstance(getBaseContext()).isExist(news.article_title)) {
						if (NewsDB.newInstance(getBaseContext()).delete(news.article_title)) {
							web_like.setSelected(false);
							operate = 2;
						} else {
							Toast.makeText(getBaseContext(), "取消收藏失败", Toast.LENGTH_SHORT).show();
							operate = 1;
						}
					} else {
						// The publish time is overwritten with the current Unix time in seconds
						// before saving; for example, 5000 ms becomes "5".
						news.article_publish_time = String.valueOf(System.currentTimeMillis() / 1000);
						if (NewsDB.newInstance(getBaseContext()).add(news)) {
							web_like.setSelected(true);
							operate = 1;
						} else {
							Toast.makeText(getBaseContext(), "收藏失败", Toast.LENGTH_SHORT).show();
							operate = 2;
						}
					}
				}
				if (news != null) {
					collectNews(news.article_id, operate);
				}
			}
		});

		web_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so repeat taps are ignored while the chooser opens; onResume enables it
				// again, as does the error branch below.
				web_share.setClickable(false);
				if (news != null && news.article_title != null && news.share_url != null) {
					setShareApps(WebActivity.this, news.article_title, news.share_url, "分享");
				} else {
					// Without a complete news object, only the shopping-guide page can share,
					// using the share_title and share_url extras. If either extra is missing,
					// nothing happens and the button stays disabled until onResume.
					if ("购物指南".equals(getIntent().getStringExtra("title"))) {
						if (getIntent().getStringExtra("share_title") != null && getIntent().getStringExtra("share_url") != null) {
							setShareApps(WebActivity.this, getIntent().getStringExtra("share_title"), getIntent()
									.getStringExtra("share_url"), "分享");
						}
					} else {
						showToast("分享有误!");
						web_share.setClickable(true);
					}

				}
			}
		});

	}

	@SuppressLint("NewApi")
	public void setShareApps(Context context, String share_title, String share_url, String title) {
		mApps = new ArrayList<ResolveInfo>();
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, share_title + "\t" + share_url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApps = context.getPackageManager().queryIntentActivities(intent, 0);

		if (mApps != null) {
			startActivity(Intent.createChooser(intent, title));
		}
	}

	/**
	 * Makes one explicit intent for each of the first length entries of mApps, so setShareApps
	 * must have run and length must not exceed the list size.
	 */
	public Intent[] addShareIntents(int length) {
		Intent[] shareIntents = new Intent[length];
		for (int i = 0; i < shareIntents.length; i++) {
			Intent targeted = new Intent();
			ResolveInfo currentInfo = mApps.get(i);
			String packageName = currentInfo.activityInfo.packageName;
			String className = currentInfo.activityInfo.name;
			ComponentName cn = new ComponentName(packageName, className);
			targeted.setComponent(cn);
			shareIntents[i] = targeted;
		}
		return shareIntents;
	}

	private void intView() {
		img_back = (ImageView) findViewById(R.id.tab_back);
		title_gone = findViewById(R.id.title_gone);
		title = (LinearLayout) findViewById(R.id.title);
		web_like = (ImageView) findViewById(R.id.web_like_iv);
		web_share = (ImageView) findViewById(R.id.web_share);
		web_title = (TextView) findViewById(R.id.web_title_tv);
		web_back = (ImageView) findViewById(R.id.web_back);
		// Walks back through the page history first; only when there is no history does it set
		// result code 2, stop loading and close.
		web_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					setResult(2);
					webView.stopLoading();
					finish();
				}
			}
		});
	}

	private void initmData() {
		Intent intent = getIntent();
		// A news extra takes precedence: its article_url replaces any url extra.
		url = intent.getStringExtra("url");
		news = (News) intent.getSerializableExtra("news");
		if (news != null) {
			BUS.getBus().post(news);
			url = news.article_url;
		}

		String titleString = intent.getStringExtra("title");
		// A missing title marks an outside shopping page. The fragment title bar replaces the
		// article bar, the script bridge is removed, and a client without the same-host check
		// replaces MyWebViewClient.
		if (titleString == null) {
			titleString = "购买页面";
			titleFrg = TitleFrg.newInstance(true, titleString);
			getSupportFragmentManager().beginTransaction().replace(R.id.title, titleFrg).commit();
			title.setVisibility(View.GONE);
			title_gone.setVisibility(View.VISIBLE);
			webView.removeJavascriptInterface("android");// 商城页面不是本站页面
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					gif.setVisibility(View.GONE);
					// Below KitKat, onPageStarted switched image loading off, so it is turned back
					// on here; network images are unblocked one second after the page finishes.
					if (!webView.getSettings().getLoadsImagesAutomatically()) {
						webView.getSettings().setLoadsImagesAutomatically(true);
					}
					webView.postDelayed(new Runnable() {
						@Override
						public void run() {
							webView.getSettings().setBlockNetworkImage(false);
						}
					}, 1000);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// From KitKat on, images load while the page loads; on older versions they
					// wait for onPageFinished.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						webView.getSettings().setLoadsImagesAutomatically(true);
					} else {
						webView.getSettings().setLoadsImagesAutomatically(false);
					}

				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Any load error swaps in the bundled offline page and hides the loading
					// animation.
					view.loadUrl("file:///android_asset/404/nonet.html");
					gif.setVisibility(View.GONE);
				}
			});
		} else if (news != null) {
			// The like icon first reflects the local database; checkNews then corrects it from the
			// server when a user is logged in.
			boolean exist = NewsDB.newInstance(getBaseContext()).isExist(news.article_title);
			web_title.setText(titleString);
			web_like.setSelected(exist);

			checkNews(news.article_id);

			// Class 4 is shown as a shopping guide with no favourite button. Otherwise a non-empty
			// title extra is replaced by a topic label for class 3 and a news label for any other
			// class, while an empty title leaves the text empty.
			if (news.article_class == 4) {
				web_title.setText("购物指南");
				web_like.setVisibility(View.GONE);
			} else {
				if (!"".equals(titleString)) {
					if (news.article_class == 3) {
						web_title.setText("热门专题");
					} else {
						web_title.setText("热门资讯");
					}
				}
			}
		} else {
			if ("购物指南".equals(titleString)) {
				web_title.setText("购物指南");
				web_like.setVisibility(View.GONE);
			} else {
				web_title.setText("热门资讯");
			}
		}
		webView.loadUrl(url);
		// Stall guard: if the loading animation is still visible ten seconds later, it is hidden.
		// If progress never reached 20%, loading also stops and the offline page is shown. For
		// example, a page stuck at 15% is replaced, while one at 60% keeps loading.
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (gif.getVisibility() == View.VISIBLE) {
					gif.setVisibility(View.GONE);
					if (!isCanFinish) {
						// 表示10秒后还没加载好,无网络,webView不完全.显示404
						webView.stopLoading();
						webView.loadUrl("file:///android_asset/404/nonet.html");
					}
				}
			}
		}, 10 * 1000);
		mClick();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void findView() {

		LinearLayout ll_web = (LinearLayout) findViewById(R.id.ll_web);
		Intent intent = getIntent();
		Product product = (Product) intent.getSerializableExtra("product");
		// The WebView is built from the application context and added to ll_web in code; onDestroy
		// destroys it explicitly.
		webView = new WebView(getApplicationContext());
		LayoutParams lp_web = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(lp_web);
		ll_web.addView(webView);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		// With a product extra the back button stays, and with the yhd flag it is resized to 43dp
		// square with a 5dp left and 6dp top margin. Without a product, the back button and
		// title_gone are hidden.
		if (product != null) {
			boolean yhd = intent.getBooleanExtra("yhd", false);
			if (yhd) {

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DimenTool.dip2px(getApplicationContext(), 43),
						DimenTool.dip2px(getApplicationContext(), 43));
				lp.setMargins(DimenTool.dip2px(getApplicationContext(), 5), DimenTool.dip2px(getApplicationContext(), 6), 0, 0);
				img_back.setLayoutParams(lp);
			}
		} else {
			img_back.setVisibility(View.GONE);
			title_gone.setVisibility(View.GONE);
		}
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Network images start out blocked; the page clients unblock them when loading finishes.
		settings.setBlockNetworkImage(true);
		settings.setUseWideViewPort(true);
		settings.setRenderPriority(RenderPriority.HIGH);
		// 存储，缓存
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		// With a connection the normal cache policy applies; offline, cached copies are used even
		// if stale, with the network as fallback.
		if (AppUtils.checkNetworkAvailable(this)) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 都有网
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// Exposes Scripte to page JavaScript under the name android; the shopping-page branch of
		// initmData removes it again.
		webView.addJavascriptInterface(new Scripte(), "android");

		hint_layout = (LinearLayout) findViewById(R.id.hint_layout);
		btn_reload = (Button) findViewById(R.id.btn_reload);

	}

	/**
	 * Methods that page JavaScript can call through the android bridge; each one starts another
	 * activity.
	 */
	public class Scripte {
		@JavascriptInterface
		public void showProductDetail(int goods_id) {
			Intent intent = new Intent(WebActivity.this, GoodDetailActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
		}

		@JavascriptInterface
		public void openImages(String json, int index) {
			String[] urlArr;
			try {
				urlArr = new Gson().fromJson(json, String[].class);
			} catch (JsonSyntaxException e) {
				if (MyApp.DEVELOP) showToast("结果解析错误");
				return;
			}
			// An index past the end is clamped to the last element; for example, index 5 on a
			// 3-URL array becomes 2.
			if (index >= urlArr.length) {
				if (MyApp.DEVELOP) showToast("index 越界");
				index = urlArr.length - 1;
			}
			Intent intent = new Intent(getBaseContext(), ViewPagerActivity.class);
			ArrayList<String> urls = new ArrayList<String>();
			for (String u : urlArr) {
				urls.add(u);
			}
			intent.putExtra("urls", urls);
			intent.putExtra("index", index);
			startActivity(intent);
		}
	}

	/**
	 * Default page client: it keeps navigation on the opened page's host, unblocks images when a
	 * page finishes and shows the offline page on errors.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// links off the opened page's site go to the browser, away from the page script bridge
			if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebActivity.this.url).getHost())) {
				// TextUtils.equals also treats two null hosts as equal, so links with no host on
				// either side stay in the WebView.
				view.loadUrl(url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			// Returning true tells the WebView the URL was handled here, so only the explicit
			// loadUrl or browser intent above acts on it.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webView.getSettings().setBlockNetworkImage(false);
			gif.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.loadUrl("file:///android_asset/404/nonet.html");
			gif.setVisibility(View.GONE);
		}
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Window progress runs from 0 to 10000, so WebView's 0–100 is scaled by 100; for
			// example, 45 becomes 4500.
			WebActivity.this.setProgress(newProgress * 100);
			if (newProgress >= 20) {
				isCanFinish = true;
			}
			if (newProgress == 100) {
				gif.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Page titles go to the activity title, not to web_title.
			WebActivity.this.setTitle(title);
			super.onReceivedTitle(view, title);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed: it walks the page history, and only when there is no history does it
		// set result 2, stop loading and finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				setResult(2);
				if (webView != null) {
					webView.stopLoading();
				}
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates the dialog lazily and reuses it until stopProgressDialog clears it. Pressing back on
	 * the dialog dismisses it and closes the activity.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(WebActivity.this);
			progressDialog.setMessage("正在加载中...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean flag = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.dismiss();
						WebActivity.this.finish();
						flag = true;
					}
					return flag;
				}
			});
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Reload action: hides the hint, shows the loading dialog and loads url again.
	 */
	@Override
	public void onClick(View v) {
		hint_layout.setVisibility(View.GONE);
		startProgressDialog();
		webView.loadUrl(url);
	}

	@Override
	protected int setLayout() {
		return R.layout.web_layout;
	}

	@Override
	protected void initView() {
		gif = findViewById(R.id.load_gif);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables sharing when the screen returns, for example after the share chooser closes.
		web_share.setClickable(true);
		// Umeng
		MobclickAgent.onPageStart("WebActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		web_share.setClickable(false);
		MobclickAgent.onPageEnd("WebActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();

		}
		// Clears the window manager that onCreate set on the config callback.
		setConfigCallback(null);
		super.onDestroy();
	}

	/**
	 * Follows the private fields mWebViewCore and mBrowserFrame to the static sConfigCallback by
	 * reflection and sets that callback's mWindowManager. If any field is absent or the callback
	 * is null, it does nothing, and every exception is swallowed.
	 */
	public void setConfigCallback(WindowManager windowManager) {

		try {

			Field field = WebView.class.getDeclaredField("mWebViewCore");

			field = field.getType().getDeclaredField("mBrowserFrame");

			field = field.getType().getDeclaredField("sConfigCallback");

			field.setAccessible(true);

			Object configCallback = field.get(null);

			if (null == configCallback) {

				return;

			}

			field = field.getType().getDeclaredField("mWindowManager");

			field.setAccessible(true);

			field.set(configCallback, windowManager);

		} catch (Exception e) {

		}

	}

	/**
	 * Asks the server whether the user has collected the article and sets the like icon when the
	 * reply has code 0; with no logged-in user holding an auth token, no request is sent.
	 */
	public void checkNews(final int article_id) {
		Map<String, String> map = MyVolley.getParams();
		if (getUser_2() == null || getUser_2().auth == null) {
			return;
		}
		map.put("auth", getUser_2().auth);
		map.put("article_id", article_id + "");
		Response.Listener<String> MyRelationShipListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.optInt("code");
					if (code == 0) {
						// collect 1 marks the article as collected; any other value clears the
						// icon.
						int collect = jsonObject.optJSONObject("data").optInt("collect");
						if (collect == 1) {
							web_like.setSelected(true);
						} else {
							web_like.setSelected(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		HttpCollection.requestDataforPost(this, LemoApiURL.CHECK_NEWS, map, MyRelationShipListener, new MyErrorListener(this));
	}

	/**
	 * Reports a collect or cancel to the server, or sends nothing when there is no auth token.
	 * Success and error replies are both ignored, so the icon keeps the local database result.
	 */
	public void collectNews(final int article_id, int operate) {
		Map<String, String> map = MyVolley.getParams();
		if (getUser_2() == null || getUser_2().auth == null) {
			return;
		}
		map.put("auth", getUser_2().auth);
		map.put("article_id", article_id + "");
		map.put("operate", operate + "");// 1为收藏文章，2为取消收藏

		Response.Listener<String> MyRelationShipListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		HttpCollection.requestDataforPost(this, LemoApiURL.NEWS_COLLECT, map, MyRelationShipListener, errorListener);
	}
}
