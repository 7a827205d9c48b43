/*
 * Shows a goods list as four pager pages chosen by tabs, plus a filter view and an optional
 * shopping-guide entry. onCreateView wires every view, builds the pager, then calls getFilter,
 * which posts the intent's "cid" as type_id. The parsed response goes to the filter layout
 * together with the dimming overlay ll_bg. The price tab switches between pages 1 and 3, tracked
 * in from. A FilterItem bus event, posted when the title is tapped and handled by hidPopWindow,
 * closes the filter popup.
 */
package com.zenvaria.frg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.MyStringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.app.BUS;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.app.MyVolley;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.bean.ClientInfo;
import com.zenvaria.bean.Filter;
import com.zenvaria.bean.FilterItem;
import com.zenvaria.bean.MyErrorListener;
import com.zenvaria.bean.Results;
import com.zenvaria.main.GoodListActivity;
import com.zenvaria.main.R;
import com.zenvaria.main.WebActivity;
import com.zenvaria.util.DimenTool;
import com.zenvaria.util.SharedPreferencesUtils;
import com.zenvaria.view.FenleiShaiXuanLayout;
import com.zenvaria.view.MyVPager;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class GoodListBaseFrg extends LemoFragment {
	private MyVPager pager;
	private LinearLayout g_tabs;
	private TextView g_handpick, g_price, g_new;
	private LinearLayout l_price;
	private View none_place;
	/**
	 * Remembers the last price page: 1 pairs with page 1 and the price_down icon, 2 with page 3
	 * and price_up. Starting at 2 means the first price tap from another tab opens page 3.
	 */
	private int from = 2;// 1：降序2：升序
	private ImageView g_price_up;
	private MyPagerAdapter adapter;
	public RelativeLayout ll_good_list;
	public View rel_bottom;
	public TextView tv_title;
	public View ll_bg;
	private FenleiShaiXuanLayout shaixuan_view;
	private String cid;
	public Results<Filter> results;
	private String guide_share_url;
	private String guide_url;
	private String guide_share_title;
	private String article_class;

	public GoodListBaseFrg() {
	}

	/**
	 * Stores the guide values in plain fields that onCreateView reads. A null or empty guide_url
	 * hides the guide block.
	 */
	@SuppressLint("ValidFragment")
	public GoodListBaseFrg(String guide_url, String guide_share_url, String guide_share_title, String article_class) {
		setMyArguments(guide_url, guide_share_url, guide_share_title, article_class);
	}

	private void setMyArguments(String guide_url, String guide_share_url, String guide_share_title, String article_class) {
		this.guide_share_url = guide_share_url;
		this.guide_url = guide_url;
		this.guide_share_title = guide_share_title;
		this.article_class = article_class;
	}

	/**
	 * Only View.VISIBLE shows the tabs. Any other value, GONE included, hides them as INVISIBLE
	 * and shows the placeholder instead.
	 */
	@SuppressLint("NewApi")
	public void setTabVis(int v) {
		if (v == View.VISIBLE) {
			g_tabs.setVisibility(v);

			// INVISIBLE keeps the hidden view's layout space. Exactly one of the
			// tabs and the placeholder is visible after each call.
			none_place.setVisibility(View.INVISIBLE);
		} else {
			g_tabs.setVisibility(View.INVISIBLE);

			none_place.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_good_list_base, null);
		ll_good_list = (RelativeLayout) view.findViewById(R.id.rel_title);
		rel_bottom = view.findViewById(R.id.rel_bottom);
		tv_title = (TextView) view.findViewById(R.id.goods_title);
		// The host must be a GoodListActivity, or this cast throws ClassCastException.
		tv_title.setText(((GoodListActivity) getActivity()).name);

		tv_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts an empty FilterItem, the event type hidPopWindow subscribes to, so tapping
				// the title closes the filter popup.
				BUS.getBus().post(new FilterItem());
			}
		});
		// 返回
		view.findViewById(R.id.goods_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		final TextView guile_new = (TextView) view.findViewById(R.id.guile_new);

		final ImageView guild_info = (ImageView) view.findViewById(R.id.guild_info);
		RelativeLayout guide_re = (RelativeLayout) view.findViewById(R.id.guide_re);
		if (guide_url == null || "".equals(guide_url)) {
			guide_re.setVisibility(View.GONE);
		} else {
			guild_info.setVisibility(View.VISIBLE);
			guide_re.setVisibility(View.VISIBLE);
		}
		guild_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing "firstguile" keeps the "new" badge hidden whenever this view is built
				// again, because the check below defaults to true only until the first tap.
				SharedPreferencesUtils.saveBoolean(getActivity().getApplicationContext(), "firstguile", false);
				guile_new.setVisibility(View.GONE);
				Intent mIntent = new Intent(getActivity(), WebActivity.class);
				mIntent.putExtra("url", guide_url);// Url 值
				mIntent.putExtra("share_url", guide_share_url);
				mIntent.putExtra("share_title", guide_share_title);
				mIntent.putExtra("article_class", article_class);
				mIntent.putExtra("title", "购物指南");

				startActivity(mIntent);
			}
		});
		// 判断购物指南
		if (SharedPreferencesUtils.getBoolean(getActivity().getApplicationContext(), "firstguile", true)) {
			guile_new.setVisibility(View.VISIBLE);
		} else {
			guile_new.setVisibility(View.GONE);
		}

		g_tabs = (LinearLayout) view.findViewById(R.id.g_tabs);
		none_place = view.findViewById(R.id.none_place);
		cid = getActivity().getIntent().getStringExtra("cid");
		shaixuan_view = (FenleiShaiXuanLayout) view.findViewById(R.id.view_shaixuan);
		g_handpick = (TextView) view.findViewById(R.id.g_handpick);
		g_price = (TextView) view.findViewById(R.id.g_price);
		l_price = (LinearLayout) view.findViewById(R.id.l_price);
		g_price_up = (ImageView) view.findViewById(R.id.g_price_up);
		g_new = (TextView) view.findViewById(R.id.g_new);
		ll_bg = view.findViewById(R.id.ll_bg);
		// The overlay covers the screen minus 180dp at the top, anchored to the bottom. For
		// example, a 1920px screen at density 3 gives 1920 - 540 = 1380px.
		int dimenPx = DimenTool.getHeightPx(getContext());
		int margin = DimenTool.dip2px(getContext(), 180);//画面顶部留出位置
		dimenPx -= margin;
		// Alpha 0x33 gives a translucent black dim behind the filter popup.
		ll_bg.setBackgroundColor(0x33000000);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dimenPx);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ll_bg.setLayoutParams(layoutParams);
		ll_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap outside the popup closes it if it is showing, then hides the overlay
				// itself.
				if (shaixuan_view.getpopWindow() != null && shaixuan_view.getpopWindow().isShowing()) shaixuan_view.getpopWindow().dismiss();
				ll_bg.setVisibility(View.GONE);
			}
		});

		pager = (MyVPager) view.findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		// Converts 4dp to pixels for the current screen density.
		int pagerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pagerMargin);
		pager.setCurrentItem(0, false);
		// The pager has four pages, so a limit of 4 keeps every created page alive and switching
		// tabs does not rebuild lists.
		pager.setOffscreenPageLimit(4);

		// Initial styling matches page 0, which was just selected: curated text highlighted and
		// the neutral price icon.
		g_handpick.setTextColor(0xFFF61A1A);
		g_price.setTextColor(0xFF333333);
		g_new.setTextColor(0xFF333333);
		g_price_up.setBackgroundResource(R.drawable.price_no);
		g_handpick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shaixuan_view.hideShowPop();
				pager.setCurrentItem(0, false);
				g_handpick.setTextColor(0xFFF61A1A);
				g_price.setTextColor(0xFF333333);
				g_new.setTextColor(0xFF333333);
				g_price_up.setBackgroundResource(R.drawable.price_no);
			}
		});
		l_price.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shaixuan_view.hideShowPop();
				// On a price page, a tap flips direction and updates from. On any other page, a
				// tap reopens the direction stored in from without changing it. For example, from
				// page 3 with from=2 it goes to page 1 and sets from=1.
				if (pager.getCurrentItem() == 3 || pager.getCurrentItem() == 1) {
					if (from == 1) {
						from = 2;
						pager.setCurrentItem(3, false);
						g_handpick.setTextColor(0xFF333333);
						g_price.setTextColor(0xFFF61A1A);
						g_new.setTextColor(0xFF333333);
						g_price_up.setBackgroundResource(R.drawable.price_up);
					} else {
						from = 1;
						pager.setCurrentItem(1, false);
						g_handpick.setTextColor(0xFF333333);
						g_price.setTextColor(0xFFF61A1A);
						g_new.setTextColor(0xFF333333);
						g_price_up.setBackgroundResource(R.drawable.price_down);
					}
				} else {
					// The user arrives here from the curated or newest page, so the last chosen
					// price page is restored.
					if (from == 2) {
						pager.setCurrentItem(3, false);
						g_handpick.setTextColor(0xFF333333);
						g_price.setTextColor(0xFFF61A1A);
						g_new.setTextColor(0xFF333333);
						g_price_up.setBackgroundResource(R.drawable.price_up);
					} else {
						pager.setCurrentItem(1, false);
						g_handpick.setTextColor(0xFF333333);
						g_price.setTextColor(0xFFF61A1A);
						g_new.setTextColor(0xFF333333);
						g_price_up.setBackgroundResource(R.drawable.price_down);
					}
				}
			}
		});
		g_new.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shaixuan_view.hideShowPop();
				// Page 2 is the newest list, and the price icon returns to neutral.
				pager.setCurrentItem(2, false);
				g_handpick.setTextColor(0xFF333333);
				g_price.setTextColor(0xFF333333);
				g_new.setTextColor(0xFFF61A1A);
				g_price_up.setBackgroundResource(R.drawable.price_no);
			}
		});
		// The filter request runs after shaixuan_view and ll_bg are assigned, because the response
		// handler uses both.
		getFilter();

		return view;
	}

	/**
	 * 筛选条件
	 */
	private void getFilter() {
		RequestQueue requestQueue = MyVolley.getRequestQueue();
		// POSTs to the search-filter endpoint. Failures go to MyErrorListener, and successes go to
		// filterListener.
		MyStringRequest myStringRequest = new MyStringRequest(Method.POST, LemoApiURL.APPURL_SEARCH_FILTER, filterListener(), new MyErrorListener(
				getActivity()), ClientInfo.build(getActivity())) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = MyVolley.getParams();
				// String concatenation turns a missing cid into the text "null" rather than
				// throwing.
				map.put("type_id", "" + cid);
				return map;
			};
		};
		requestQueue.add(myStringRequest);
	}

	private Response.Listener<String> filterListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					// The parsed result is kept in the public results field even when code is
					// nonzero. Only code 0 initializes the filter layout.
					results = gson.fromJson(response, new TypeToken<Results<Filter>>() {
					}.getType());
					if (results != null && results.code == 0) {
						shaixuan_view.init(results, ll_bg);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Supplies four GoodListFrg pages by index. The tab listeners treat 0 as curated, 1 as
	 * price_down, 2 as newest and 3 as price_up.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int idx) {
			return GoodListFrg.newInstace(idx);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager that every page has changed whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}
	}

	/**
	 * Otto calls this for posted FilterItem events while this fragment is registered on the bus.
	 */
	@Subscribe
	public void hidPopWindow(FilterItem filterItem) {
		shaixuan_view.hideShowPop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page timing starts here and is closed by the matching onPageEnd in onPause.
		MobclickAgent.onPageStart("GoodListBaseFrg");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GoodListBaseFrg");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes any open filter popup when the fragment is destroyed.
		shaixuan_view.hideShowPop();
	}

}
