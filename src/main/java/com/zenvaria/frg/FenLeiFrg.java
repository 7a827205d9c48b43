/*
 * Lists product categories: load shows the rows cached in CategoryDB at once, then updateData
 * posts a request carrying the device id. The response handler replaces the list and the cache
 * only when the server returns different data. A response string identical to the last one, kept
 * in localResponse, is skipped before parsing. onItemClick starts GoodListActivity with the chosen
 * category's id, type, name and guide article fields.
 */
package com.zenvaria.frg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.zenvaria.adapter.FenLeiAdapter;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.app.MyApp;
import com.zenvaria.app.MyVolley;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.bean.Category;
import com.zenvaria.bean.ClientInfo;
import com.zenvaria.bean.Results;
import com.zenvaria.db.CategoryDB;
import com.zenvaria.main.GoodListActivity;
import com.zenvaria.main.R;
import com.zenvaria.pulltorefresh.MyPullToRefreshBase;
import com.zenvaria.pulltorefresh.PullToRefreshListView;
import com.zenvaria.util.SIMCardInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/**
 * 分类
 */
public class FenLeiFrg extends LemoFragment implements AdapterView.OnItemClickListener {
	/**
	 * Set from CategoryDB in load and later replaced by the server's list; onItemClick indexes it
	 * by position.
	 */
	private List<Category> typeList;
	private FenLeiAdapter myAdapter;
	private ListView lv;
	private Results<Category> results;
	/**
	 * Last response body handled; an identical next body is ignored before any parsing.
	 */
	private String localResponse;
	private PullToRefreshListView pullListView;

	private void init() {
		// A fully transparent selector, so pressed rows show no highlight.
		lv.setSelector(new ColorDrawable(0));
		load();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_fenlei, null);

		pullListView = (PullToRefreshListView) view
				.findViewById(R.id.fenlei_list);
		// Pulling is disabled, so the wrapper only hosts the inner ListView.
		pullListView
				.setMode(MyPullToRefreshBase.Mode.DISABLED);

		lv = pullListView.getRefreshableView();
		// 关闭列表的越界滚动效果
		lv.setOverScrollMode(View.OVER_SCROLL_NEVER);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// lv has been assigned in onCreateView by the time init runs and load sets its adapter.
		init();
	}

	public void load() {
		typeList = CategoryDB.newInstance(getActivity()).getAll();
		// Cached rows are shown only if the database returned some; the server request is sent
		// either way.
		if (typeList != null && typeList.size() > 0) {
			myAdapter = new FenLeiAdapter(getActivity(), typeList);
			lv.setAdapter(myAdapter);
		}
		updateData();
	}

	public void updateData() {
		RequestQueue queue = MyVolley.getRequestQueue();
		String url = LemoApiURL.APPURL_GOODS_CATEGORY;
		// Volley calls getParams when it builds the request body at send time, not when the
		// request is queued.
		MyStringRequest request = new MyStringRequest(Request.Method.POST, url,
				listener(), errorListener(), ClientInfo.build(getActivity())) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				new SIMCardInfo(getActivity());
				TelephonyManager tm = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The telephony device id is sent as "deviceid" with the common parameters from
				// MyVolley.getParams; getActivity must still be non-null when Volley asks for the
				// body.
				String deviceId = tm.getDeviceId();

				Map<String, String> map = MyVolley.getParams();
				map.put("deviceid", deviceId);
				return map;
			}

		};
		queue.add(request);
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors are shown only in development builds while attached; otherwise a failure
				// leaves the cached rows in place.
				if (MyApp.DEVELOP && getActivity() != null) {
					Toast.makeText(getActivity(), error.toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private Response.Listener<String> listener() {
		return new Response.Listener<String>() {
			// This field belongs to the handler, not the fragment, so the handler's first changed
			// response always builds a new FenLeiAdapter over the server list, even when load
			// already set one.
			private FenLeiAdapter myAdapter;

			public void onResponse(String response) {
				// A response that arrives after the fragment has left its activity is dropped.
				if (getActivity() == null)
					return;
				try {
					// A reference check first, then equals; a repeated body skips parsing, view
					// updates and database writes.
					if (response == localResponse
							|| response.equals(localResponse)) {
						return;
					}
					localResponse = response;
					results = new Gson().fromJson(response,
							new TypeToken<Results<Category>>() {
							}.getType());
					if (results.code == 0 && results.data != null) {
						// List equality compares element by element with Category.equals; server
						// data equal to the cached rows leaves the adapter and CategoryDB
						// untouched.
						if (!results.data.equals(typeList)) {
							typeList = results.data;
							if (myAdapter == null) {
								myAdapter = new FenLeiAdapter(getActivity(),
										typeList);
								lv.setAdapter(myAdapter);
							}
							myAdapter.notifyDataSetChanged();
							// The cache is replaced wholesale, with every row deleted before the
							// new list is added, so CategoryDB holds the last differing server
							// response.
							CategoryDB.newInstance(getActivity()).deleteAll();
							CategoryDB.newInstance(getActivity()).add(typeList);
						}
					} else {
						// A non-zero code or missing data shows the server's message in every
						// build, unlike the error handler.
						Toast.makeText(getActivity(), results.msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(getActivity(), GoodListActivity.class);
		// position indexes typeList, which matches the rows only while the shown adapter was built
		// over this same typeList.
		intent.putExtra("cid", typeList.get(position).getGc_id());
		intent.putExtra("filter", typeList.get(position).getType_id());
		intent.putExtra("name", typeList.get(position).getGc_name());
		intent.putExtra("guide_url", typeList.get(position).getArticle_url());
		intent.putExtra("guide_share_url", typeList.get(position)
				.getShare_url());
		intent.putExtra("guide_share_title", typeList.get(position)
				.getArticle_title());
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FenLeiFrg");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FenLeiFrg");
	}
}
