/*
 * Runs the app's four-tab home screen, a search overlay on top of it, and the update flow.
 * setTabSelect swaps the MainFragment, FenLeiFrg, FindListFragment and MoreFrg instances in one
 * container. It finds each by tag first, so fragments the manager already holds are shown again
 * rather than added twice. The overlay fetches hot keywords over HTTP and fills a grid with them.
 * Typed, IME or tapped keywords are saved to KeywordDB and passed to GoodsSearchActivity, and each
 * way of closing the overlay restores the MainFragment animation through the same three-way
 * choice. initData starts the version check and registers a download-complete receiver that opens
 * the installer only for an APK whose package name and signatures match this app.
 */
package com.zenvaria.main;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.base.LemoActivity;
import com.zenvaria.bean.Keyword;
import com.zenvaria.core.HttpCollection;
import com.zenvaria.db.KeywordDB;
import com.zenvaria.db.NewsDB;
import com.zenvaria.frg.FenLeiFrg;
import com.zenvaria.frg.FindListFragment;
import com.zenvaria.frg.MainFragment;
import com.zenvaria.frg.MoreFrg;
import com.zenvaria.pattern.MyObserver;
import com.zenvaria.pattern.UpdateVersion;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.DimenTool;
import com.zenvaria.util.LoadImage;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends LemoActivity implements OnClickListener,
		MyObserver {

	private LinearLayout tabLayout;
	private View[] tabViews;
	private View mainButton;
	private View classButton;
	private View findButton;
	private View moreButton;
	private Fragment mainFragment;
	private Fragment fenLeiFrg;
	private Fragment newsFrg;
	private Fragment moreFrg;
	FragmentManager manager;

	public View red_circle;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * outside the overlay always shows the toast.
	 */
	private long mPressedTime = 0; // 第一次按下的时间
	/**
	 * Created and registered in initData and unregistered in onDestroy; the null check there
	 * covers the case where initData never ran.
	 */
	private BroadcastReceiver receiver;

	private RelativeLayout search_hint;
	private RelativeLayout search_rela;
	private TextView search_bt;
	private View iv_clear;
	public EditText search;
	private GridView grid_hot_search;
	private List<String> hot_search = new ArrayList<String>();
	/**
	 * When false, setTabSelect resizes the search content view from rect before tabs 0 and 1; it
	 * also decides which MainFragment animation runs when the overlay closes.
	 */
	public boolean isExpend = true;
	private UpdateVersion updateVersion;
	
	/**
	 * Returns the first non-null visible fragment in the manager's list order, or null when none
	 * is visible. The overlay-closing code uses it to tell whether FenLeiFrg is on screen.
	 */
	public Fragment getVisibleFragment() {
		FragmentManager fragmentManager = MainActivity.this
				.getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isVisible())
				return fragment;
		}
		return null;
	}
	
	// 选中Tab
	public void setTabSelect(int pos) {
		// The top margin in dp for the resized content view: 29 from API 19 (KitKat) on, 4 below
		// it.
		int top = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 29 : 4;
		// Stored so that onSaveInstanceState can put the current tab into the saved state.
		position=pos;
		setTextSelect(pos);
		if(manager==null){
			manager = this.getSupportFragmentManager();
		}
		
		FragmentTransaction transaction = manager.beginTransaction();
		switch (pos) {
		case 0:
			if (!isExpend) {
				// Sizes content as a square whose side is rect's height. For example, a rect from
				// top 100 to bottom 160 gives a 60 by 60 px view with 19 dp side margins.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						rect.bottom - rect.top, rect.bottom - rect.top);

				lp.setMargins(DimenTool.dip2px(MainActivity.this, 19),
						DimenTool.dip2px(MainActivity.this, top),
						DimenTool.dip2px(MainActivity.this, 19), 0);
				content.setLayoutParams(lp);
			}
			content.setVisibility(View.VISIBLE);
			// Looking the fragment up by tag first reuses one the manager restored after
			// recreation; the cached field alone would be null then.
			mainFragment=manager.findFragmentByTag("Main");
			// Every known fragment is hidden in this same transaction before the chosen one is
			// added or shown, so only the selected tab remains visible after the commit.
			hideTab(transaction);
			if (mainFragment == null) {//// 如果该fragment为空，添加进manager,主页
				mainFragment = new MainFragment();
				transaction.add(R.id.content, mainFragment,"Main");
			} else {
				// 显示主页
				transaction.show(mainFragment);
			}
			break;
		case 1:
			if (!isExpend) {
				// Unlike tab 0, this uses rect's full width and height.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						rect.right - rect.left, rect.bottom - rect.top);

				lp.setMargins(DimenTool.dip2px(MainActivity.this, 19),
						DimenTool.dip2px(MainActivity.this, top),
						DimenTool.dip2px(MainActivity.this, 19), 0);
				content.setLayoutParams(lp);

				isExpend=false;
			}
			
			content.setVisibility(View.VISIBLE);
			fenLeiFrg=manager.findFragmentByTag("FenLei");
			hideTab(transaction);
			if (fenLeiFrg == null) {//// 如果该fragment为空，添加进manager
				fenLeiFrg = new FenLeiFrg();
				transaction.add(R.id.content, fenLeiFrg,"FenLei");
			} else {
				// 显示fenLeiFrg主页
				transaction.show(fenLeiFrg);
			}
			break;
		case 2:
			// Tabs 2 and 3 hide the search content view; tabs 0 and 1 make it visible again.
			content.setVisibility(View.GONE);
			newsFrg=manager.findFragmentByTag("News");
				hideTab(transaction);
				if (newsFrg == null) {// 如果该fragment为空，添加进manager
					newsFrg = new FindListFragment();
					transaction.add(R.id.content, newsFrg,"News");
				} else {
					transaction.show(newsFrg);
				}

			break;
		case 3:
			content.setVisibility(View.GONE);
			moreFrg=manager.findFragmentByTag("More");
				hideTab(transaction);
				if (moreFrg == null) {// 如果该fragment为空，添加进manager
					// The MoreFrg receives the same UpdateVersion built in initData, so tab 3 must
					// not be opened before initData has run.
					moreFrg = new MoreFrg(updateVersion);
					transaction.add(R.id.content, moreFrg,"More");
				} else {
					transaction.show(moreFrg);
				}

			break;
		default:
			break;
		}
		// commit() is applied asynchronously, so fragment visibility changes only after the
		// current call returns.
		transaction.commit();
	}

	/**
	 * Hides every cached tab fragment that has been created. Fragments that are still null have
	 * never been added, so they are skipped.
	 */
	private void hideTab(FragmentTransaction transaction) {
		if (mainFragment != null) {
			transaction.hide(mainFragment);
		}
		if (fenLeiFrg != null) {
			transaction.hide(fenLeiFrg);
		}
		if (newsFrg != null) {
			transaction.hide(newsFrg);
		}
		if (moreFrg != null) {
			transaction.hide(moreFrg);
		}
	}
	private int position=0;
	@Override
	public void onBackPressed() {
		// While the search overlay is open, Back closes it instead of counting toward exit.
		if (search_hint.getVisibility() == View.VISIBLE) {
			search_bt.setVisibility(View.GONE);
			search_hint.setVisibility(View.GONE);
			search_rela.setVisibility(View.GONE);
			AppUtils.closeKeybord(search_rela, getApplicationContext());
			// This choice of animation repeats on every path that closes the overlay: if FenLeiFrg
			// is showing or isExpend is true, the search bar is shown again; otherwise
			// startAnimation(false) runs.
			if (getVisibleFragment() instanceof FenLeiFrg) {
				((MainFragment) mainFragment).startAnimationShowSearch(true);
			} else {
				if (isExpend) {
					((MainFragment) mainFragment).startAnimationShowSearch(true);
				} else {
					((MainFragment) mainFragment).startAnimation(false);
				}
			}
		} else {
			long mNowTime = System.currentTimeMillis();// 获取第二次按键时的时间
			// Second press within 2000 ms exits. For example, presses at t=0 and t=1500 ms finish
			// the activity. A press at t=2500 ms instead shows the toast again and restarts the
			// window.
			if (mNowTime - mPressedTime > 2000) { // 比较两次按键时间差
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mPressedTime = mNowTime;
			} else { // 退出程序
				finish();
			}
		}

	}

	// 切换到不同的页面
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			setTabSelect(0);
			mainButton.setSelected(true);
			// The commit in setTabSelect has not yet run, so isVisible() reflects the state before
			// this tap. The refresh and scroll to top therefore happen only when the tab was
			// already showing.
			if (mainFragment.isVisible()) {
				((MainFragment) mainFragment).updateData();
				((MainFragment) mainFragment).go_head();
			}
			break;
		case R.id.tab2:
			setTabSelect(1);
			classButton.setSelected(true);
			if (fenLeiFrg.isVisible()) {
				((FenLeiFrg) fenLeiFrg).updateData();
			}
			break;
		case R.id.tab3:
			setTabSelect(2);
			findButton.setSelected(true);
			if (newsFrg.isVisible()) {
				((FindListFragment) newsFrg).updateData();
			}
			break;
		case R.id.tab4:
			setTabSelect(3);
			moreButton.setSelected(true);
			if (moreFrg.isVisible()) {
				((MoreFrg) moreFrg).updateData();
			}
			break;
		}
	}

	private void setTextSelect(int pos) {
		// Exactly one of the four tab views ends up selected; a pos outside 0 to 3 deselects them
		// all.
		for (int i = 0; i < 4; i++) {
			if (i == pos) {
				tabViews[i].setSelected(true);
			} else {
				tabViews[i].setSelected(false);
			}
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
		// Hides the overlay and keyboard one second after pausing. The delayed task runs even if
		// the activity has resumed by then.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				search_bt.setVisibility(View.GONE);
				search_hint.setVisibility(View.GONE);
				search_rela.setVisibility(View.GONE);
				AppUtils.closeKeybord(search, getApplicationContext());
			}
		}, 1000);
	}

	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
		// Clears the news cache table and the shared bitmap cache when the activity is destroyed.
		NewsDB.newCacheInstance(this).deleteAll();
		LoadImage.listener.clearBitmaps();
	}

	// 初始化热门搜索
	public void initSearch_hot() {
		Map<String, String> map = new HashMap<String, String>();
		// Posts an empty parameter map; the response fills grid_hot_search, and a failure only
		// shows a toast.
		HttpCollection.requestDataforPost(MainActivity.this, LemoApiURL.SEARCH_HOT, map,
				listener(), errorListener());
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MainActivity.this, "网络连接异常,请检查您的网络",
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	@SuppressLint("ResourceAsColor")
	private Response.Listener<String> listener() {
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jb = new JSONObject(response);
					// getJSONArray throws when "data" is missing or is not an array. The catch
					// below then logs the exception and leaves the grid unchanged.
					JSONArray ja = jb.getJSONArray("data");
					if (ja != null) {
						// Each string of the array is one keyword, as the server wrote it.
						String[] oldHots = new String[ja.length()];
						for (int i = 0; i < oldHots.length; i++) {
							oldHots[i] = ja.optString(i);
						}

						// The adapter and its click handlers capture this final copy, so each cell
						// reads its keyword from here.
						final String[] hots = new String[oldHots.length];
						for (int i = 0; i < hots.length; i++) {
							hots[i] = oldHots[i];
						}
						grid_hot_search.setAdapter(new BaseAdapter() {

							@Override
							public int getCount() {
								return hots.length;
							}

							@Override
							public Object getItem(int position) {
								// No item objects or ids are exposed; each cell gets its text and
								// click behaviour directly from hots by position.
								return null;
							}

							@Override
							public long getItemId(int position) {
								return 0;
							}

							@Override
							public View getView(final int position,
									View convertView, ViewGroup parent) {
								// Recycled cells are reused and only get new text and a new
								// listener, so a listener always matches the position being drawn.
								if (convertView == null) {
									convertView = View.inflate(
											getApplicationContext(),
											R.layout.tv_hot_search, null);
								}
								final TextView tv = (TextView) convertView
										.findViewById(R.id.hot_search);
								tv.setText(hots[position]);
								convertView.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View view) {
										String keyword = hots[position];
										// An empty keyword is neither stored nor searched, but the
										// overlay animation below still runs.
										if (!TextUtils.isEmpty(keyword)) {
											KeywordDB.newInstance(
													MainActivity.this)
													.add(new Keyword(keyword));
											AppUtils.closeKeybord(tv,
													getApplicationContext());
											Intent searchIntent = new Intent(
													MainActivity.this,
													GoodsSearchActivity.class);
											// The "goodslist" extra this activity was started with
											// is passed through unchanged to the search screen.
											String re = getIntent()
													.getStringExtra("goodslist");
											searchIntent.putExtra("goodslist",
													re);
											searchIntent.putExtra("keyword",
													keyword);
											startActivity(searchIntent);
										}
										if (getVisibleFragment() instanceof FenLeiFrg) {
											((MainFragment) mainFragment).startAnimationShowSearch(true);
										} else {
											if (isExpend) {
												((MainFragment) mainFragment).startAnimationShowSearch(true);
											} else {
												((MainFragment) mainFragment).startAnimation(false);
											}
										}
									}
								});
								return convertView;
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Read by setTabSelect when isExpend is false; this class only reads it.
	 */
	public Rect rect;
	/**
	 * The search content view; setTabSelect shows, hides and resizes it per tab.
	 */
	public View content;

	private void initSearch() {
		search_hint = (RelativeLayout) this.findViewById(R.id.search_hint);
		// Takes focus away from the edit field, so the keyboard is not raised when the screen
		// opens.
		search_hint.requestFocus();
		search_rela = (RelativeLayout) this.findViewById(R.id.search_rela);
		search_bt = (TextView) this.findViewById(R.id.search_bt);
		grid_hot_search = (GridView) this.findViewById(R.id.grid_hot_search);
		// Two columns of hot keywords, fetched right away by initSearch_hot.
		grid_hot_search.setNumColumns(2);
		initSearch_hot();
		// The tag is a Boolean. true means the button reads 取消 and only closes the overlay; false
		// means there is text and the button searches. It starts true because the field is empty.
		search_bt.setTag(true);
		TextView tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setTextColor(0x8338383D);
		iv_clear = findViewById(R.id.iv_clear);
		iv_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while the overlay is open.
				if (search_hint.getVisibility() == View.VISIBLE) {
					search_bt.setVisibility(View.GONE);
					search_hint.setVisibility(View.GONE);
					search_rela.setVisibility(View.GONE);
					AppUtils.closeKeybord(search_rela,
							getApplicationContext());
					if (getVisibleFragment() instanceof FenLeiFrg) {
						((MainFragment) mainFragment).startAnimationShowSearch(true);
					} else {
						if (isExpend) {
							((MainFragment) mainFragment).startAnimationShowSearch(true);
						} else {
							((MainFragment) mainFragment).startAnimation(false);
						}
					}
					iv_clear.setVisibility(View.GONE);
					// search is assigned further down but read only at click time. Clearing it
					// fires the watcher, which sets the button back to 取消 and its tag to true.
					search.setText(null);
				}
			}
		});
		search = (EditText) this.findViewById(R.id.search_et);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Reads the whole field rather than the change arguments. The clear icon and
				// button mode therefore follow whether any text is present.
				if (!TextUtils.isEmpty(search.getText().toString())) {
					iv_clear.setVisibility(View.VISIBLE);
					search_bt.setText("搜索");
					search_bt.setTag(false);
				} else {
					iv_clear.setVisibility(View.GONE);
					search_bt.setText("取消");
					search_bt.setTag(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		search.setOnEditorActionListener(new MyEditorActionListener());
		search.setOnClickListener(new SearchClickListener());
		search_bt.setOnClickListener(new SearchClickListener());
	}

	/**
	 * One listener serves the search button and the edit field, telling them apart by view id. It
	 * is also set on the content view, whose id matches no case here.
	 */
	private class SearchClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_bt:
				AppUtils.closeKeybord(search, getApplicationContext());
				// The search only runs when the tag is false. For example, "  shoes " trims to
				// "shoes", is stored in KeywordDB and is sent as the "keyword" extra. The overlay
				// then closes in every case.
				if (!(boolean) search_bt.getTag()) {
					String keyword = search.getText().toString().trim();
					if (!keyword.equals("")) {
						KeywordDB.newInstance(MainActivity.this).add(
								new Keyword(keyword));
						Intent searchIntent = new Intent(MainActivity.this,
								GoodsSearchActivity.class);
						String re = getIntent().getStringExtra("goodslist");
						searchIntent.putExtra("goodslist", re);
						searchIntent.putExtra("keyword", keyword);
						startActivity(searchIntent);
					}
					}
						search_bt.setVisibility(View.GONE);
						search_hint.setVisibility(View.GONE);
						search_rela.setVisibility(View.GONE);
						AppUtils.closeKeybord(search_rela,
								getApplicationContext());
						if (getVisibleFragment() instanceof FenLeiFrg) {
							((MainFragment) mainFragment).startAnimationShowSearch(true);
						} else {
							if (isExpend) {
								((MainFragment) mainFragment).startAnimationShowSearch(true);
							} else {
								((MainFragment) mainFragment).startAnimation(false);
							}
						}
				break;
			case R.id.search_et:
				// Tapping the field opens the overlay, shows the button and raises the keyboard.
				search_hint.setVisibility(View.VISIBLE);
				search_bt.setVisibility(View.VISIBLE);
				search.setFocusable(true);
				AppUtils.openKeybord(search, getApplicationContext());
				break;
			}

		}

	}

	public class MyEditorActionListener implements OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the IME search action is handled and consumed with true; other actions return
			// false so the default handling applies.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				AppUtils.closeKeybord(search, getApplicationContext());
				String keyword = search.getText().toString().trim();
				if (!keyword.equals("")) {
					// Unlike the search button, this path empties the field before the search
					// screen opens.
					search.setText(null);
					KeywordDB.newInstance(MainActivity.this).add(
							new Keyword(keyword));
					Intent searchIntent = new Intent(MainActivity.this,
							GoodsSearchActivity.class);
					String re = getIntent().getStringExtra("goodslist");
					searchIntent.putExtra("goodslist", re);
					searchIntent.putExtra("keyword", keyword);
					startActivity(searchIntent);
				}
				if (getVisibleFragment() instanceof FenLeiFrg) {
					((MainFragment) mainFragment).startAnimationShowSearch(true);
				} else {
					if (isExpend) {
						((MainFragment) mainFragment).startAnimationShowSearch(true);
					} else {
						((MainFragment) mainFragment).startAnimation(false);
					}
				}
				return true;
			}
			return false;

		}
	}

	/**
	 * Observer callback registered through UpdateVersion; it takes no action on the result.
	 */
	@Override
	public void update(boolean hasNewVersion) {
		
	}

	@Override
	protected void initData() {
		// Starts the SDK's update check as well as this app's own UpdateVersion check below.
		UmengUpdateAgent.update(this); 
		updateVersion = new UpdateVersion(this);
		updateVersion.registerObserver(this);
		if(AppUtils.getNetWorkStatus(MainActivity.this)){
			Calendar c = Calendar.getInstance();
			int year=c.get(Calendar.YEAR);
			int month=c.get(Calendar.MONTH);
			int day=c.get(Calendar.DAY_OF_MONTH);
			int update_number=getSharedPreferences("phone", MODE_PRIVATE).getInt("update_number", 1);
			// The server version check runs only when AppUtils reports a network connection.
			updateVersion.updateData("main");
		}
		
		// 自动更新信息
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Reacts to every DownloadManager completion broadcast, whichever download
				// finished, and checks the fixed APK path each time.
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					File file = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath(),
							"/lemoapk/lemo2.apk");
					// The installer is opened only after the archive passes the package-name and
					// signature check.
					if (!isOwnPackageArchive(file)) {
						return;
					}
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent1.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent1);
				}
			}

		};
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

	}

	/**
	 * True only when the file exists, parses as a package with this app's package name, carries at
	 * least one signature, and has signatures equal to the installed app's in count and order.
	 * Every failed step returns false, including a lookup failure.
	 */
	private boolean isOwnPackageArchive(File file) {
		if (!file.isFile()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void initView() {
		// content is assigned first, because setTabSelect(0) below uses it.
		content = findViewById(R.id.search_content);
		content.setOnClickListener(new SearchClickListener());
		tabLayout = (LinearLayout) findViewById(R.id.tab);
		mainButton = findViewById(R.id.tab1);
		classButton = findViewById(R.id.tab2);
		findButton = findViewById(R.id.tab3);
		moreButton = findViewById(R.id.tab4);
		red_circle = findViewById(R.id.red_circle);
		red_circle.setVisibility(View.INVISIBLE);
		// The array order defines the tab indexes: tab1 to tab4 map to positions 0 to 3 in
		// setTabSelect and setTextSelect, and the array must exist before setTabSelect is called.
		tabViews = new View[] { mainButton, classButton, findButton, moreButton };
		mainButton.setOnClickListener(this);
		classButton.setOnClickListener(this);
		findButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		setTabSelect(0);
		mainButton.setSelected(true);
		// The search fields are null until this call, so onBackPressed and setSearchShow depend on
		// it having run.
		initSearch();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_main;
	}

	/**
	 * Opens the overlay and keyboard from outside the activity; it needs initSearch to have run.
	 */
	public void setSearchShow() {
		search_rela.setVisibility(View.VISIBLE);
		search_hint.setVisibility(View.VISIBLE);
		search_bt.setVisibility(View.VISIBLE);
		search.setVisibility(View.VISIBLE);
		AppUtils.openKeybord(search_rela, getApplicationContext());
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the tab saved by onSaveInstanceState and reselects it before the superclass
		// restores the rest of the state.
		position=savedInstanceState.getInt("position");
		setTabSelect(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", position);
	}
	public boolean getFbNewState() {
		SharedPreferences sp = getSharedPreferences("phone", MODE_PRIVATE);
		// Returns true when "hasNewFb" has never been written to the "phone" preferences.
		return sp.getBoolean("hasNewFb", true);
	}
}
