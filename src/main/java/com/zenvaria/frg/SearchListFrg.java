/*
 * Lists search results for a keyword in a grid inside a pull-to-refresh scroll view, with one
 * fragment instance per sort order. updateProduct posts a page request through the shared Volley
 * queue. The success listener either replaces list or appends to it, depending on whether mAdapter
 * is null. Both listeners clear isLoading, which lets the next request start. Pulling up from the
 * end advances page and loads the next page, while a Keyword event from the Otto bus cancels
 * pending requests tagged with this fragment and restarts from page 1.
 */
package com.zenvaria.frg;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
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
import com.zenvaria.adapter.GoodsAdapter;
import com.zenvaria.app.BUS;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.app.MyApp;
import com.zenvaria.app.MyVolley;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.bean.ClientInfo;
import com.zenvaria.bean.Goods;
import com.zenvaria.bean.Keyword;
import com.zenvaria.bean.Results;
import com.zenvaria.main.R;
import com.zenvaria.pulltorefresh.MyPullToRefreshBase;
import com.zenvaria.pulltorefresh.PullToRefreshScrollView;
import com.zenvaria.view.FootView;
import com.zenvaria.view.GifView;
import com.zenvaria.view.MyScrollView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class SearchListFrg extends LemoFragment {
	private GridView gridView;
	private GoodsAdapter mAdapter;
	/**
	 * Tab index read from the arguments; onCreateView maps it to order.
	 */
	private int pos = 0;
	/**
	 * Sort code sent as the sort parameter; it stays 0 for any pos outside 0 to 3.
	 */
	private int order = 0;
	/**
	 * 1-based page to request. It is raised before a pull-to-load request and stepped back when
	 * that request fails.
	 */
	private int page = 1;
	private int size = 20;
	private boolean hasMore = false;
	private Results<Goods> resultsproducts;
	/**
	 * True from the moment a request is queued until one of its listeners runs; while it is set,
	 * updateProduct and pull-to-load do nothing.
	 */
	private boolean isLoading;
	private PullToRefreshScrollView pullgridView;
	/**
	 * Shared with the adapter: appended to and cleared in place, after which the adapter is either
	 * rebuilt or notified.
	 */
	private List<Goods> list;
	private ProgressDialog dialog;
	private View progress;
	private String keyword;
	RelativeLayout rel;
	private FootView footerView;
	private boolean isLastRow;
	View iv_null;

	public static SearchListFrg newInstace(int pos) {
		SearchListFrg frg = new SearchListFrg();
		Bundle b = new Bundle();
		b.putInt("pos", pos);
		frg.setArguments(b);
		return frg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_good_list, null);
		pos = getArguments().getInt("pos");
		// The keyword comes from the hosting activity's intent, so it is null when that extra is
		// missing; later Keyword events overwrite it.
		keyword = getActivity().getIntent().getStringExtra("keyword");
		// Tabs 0, 1, 2 and 3 send sort codes 5, 3, 4 and 2 respectively.
		if (pos == 0) {
			order = 5;
		} else if (pos == 1) {
			order = 3;
		} else if (pos == 2) {
			order = 4;
		} else if (pos == 3) {
			order = 2;
		}
		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pullgridView = (PullToRefreshScrollView) view
				.findViewById(R.id.staggeredGridView);
		gridView = (GridView) view.findViewById(R.id.myGridView);
		progress = view.findViewById(R.id.progress);
		pullgridView.setVisibility(View.VISIBLE);
		pullgridView.setMode(MyPullToRefreshBase.Mode.PULL_FROM_END);
		rel = (RelativeLayout) view.findViewById(R.id.rel_search_null);
		gridView.setEmptyView(rel);
		iv_null = view.findViewById(R.id.iv_null);
		pullgridView
				.setOnRefreshListener(new MyPullToRefreshBase.OnRefreshListener<MyScrollView>() {
					@Override
					public void onRefresh(
							MyPullToRefreshBase<MyScrollView> refreshView) {
						// A pull while a request is in flight is ignored, so page is not advanced
						// twice for one load.
						if (!isLoading) {
							page++;
							updateProduct();
						}
					}
				});
		// When the view is rebuilt over a fragment that still holds results, the grid is refilled
		// from list without a new request; otherwise loading starts again from page 1.
		if (list != null && list.size() > 0) {
			mAdapter = new GoodsAdapter(getActivity(), list, false);
			gridView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			pullgridView.setVisibility(View.VISIBLE);
			BUS.getBus().post(new GifView(getContext()));
		} else {
			page = 1;
			hasMore = true;
			mAdapter = null;
			updateProduct();
		}
	}

	public void updateProduct() {
		if (!isLoading) {
			if (dialog != null)
				dialog.dismiss();
			isLoading = true;
			// The progress dialog appears only on a first load (empty list) and only when the
			// sort order is 2.
			if (list == null || list.size() == 0) {
				if (order == 2) {
					dialog = new ProgressDialog(getActivity());
					dialog.setTitle("提示");
					dialog.setMessage("正在加载商品数据，请稍候...");
					dialog.show();
				}
			}
			RequestQueue queue = MyVolley.getRequestQueue();
			MyStringRequest request = new MyStringRequest(
					Request.Method.POST, LemoApiURL.APPURL_SEARCH_INDEX, listener(),
					myErrorListener(), ClientInfo.build(getActivity())) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = MyVolley.getParams();
					map.put("page", page + "");
					map.put("sort", order + "");
					map.put("keyword", keyword);
					map.put("size", size + "");
					return map;
				};
			};
			// This tag is what updateGoods passes to cancelAll to drop this fragment's pending
			// requests.
			request.setTag(this);
			queue.add(request);
		}
	}

	private Response.Listener<String> listener() {
		return new Response.Listener<String>() {
			@SuppressLint("NewApi")
			@Override
			public void onResponse(String response) {
				// A response arriving after the fragment has left its activity only clears
				// isLoading and touches no views.
				if (getActivity() == null || isDetached()) {
					isLoading = false;
					return;
				}
				if (dialog != null)
					dialog.dismiss();
				BUS.getBus().post(new GifView(getContext()));
				pullgridView.setVisibility(View.VISIBLE);
				try {
					resultsproducts = new Gson().fromJson(response,
							new TypeToken<Results<Goods>>() {
							}.getType());
					// Code 0 is success. Any other code is handled like an empty result, and its
					// msg is shown only when MyApp.DEVELOP is set.
					if (resultsproducts.code == 0) {
						List<Goods> datas = resultsproducts.data;
						// A null adapter means a first page or a new keyword, so the received page
						// replaces list. Otherwise the page is appended and a new adapter is set
						// over the same list.
						if (mAdapter == null) {
							list = datas;
							mAdapter = new GoodsAdapter(getActivity(), list,
									false);
							gridView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						} else {
							if (datas != null)
								list.addAll(datas);
							mAdapter = new GoodsAdapter(getActivity(), list,
									false);
							gridView.setAdapter(mAdapter);
						}
						// A page of fewer than 15 items clears hasMore even though size asks for
						// 20; for example, 14 items gives false, and 15 to 20 give true.
						if (datas == null || datas.size() < 15) {
							hasMore = false;
						} else {
							hasMore = true;
						}
					} else {
						hasMore = false;
						if (mAdapter != null) {
							// Only a failed first page empties the grid and shows the empty image;
							// a failed later page keeps what was already loaded.
							if (page == 1) {
								if (list != null) {
									list.clear();
									mAdapter.notifyDataSetChanged();
									iv_null.setVisibility(View.VISIBLE);
								}
							}
						} else {
							iv_null.setVisibility(View.VISIBLE);
						}
						if (MyApp.DEVELOP) {
							Toast.makeText(getActivity(),
									resultsproducts.msg,
									Toast.LENGTH_LONG).show();
						}
					}
					isLoading = false;
					pullgridView.onRefreshComplete();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					isLoading = false;
					pullgridView.onRefreshComplete();
				}
			}
		};
	}

	private Response.ErrorListener myErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isLoading = false;
				if (dialog != null)
					dialog.dismiss();
				if (mAdapter != null) {
					if (page == 1) {
						if (list != null) {
							list.clear();
							mAdapter.notifyDataSetChanged();
							iv_null.setVisibility(View.VISIBLE);
						}
					}
				} else {
					iv_null.setVisibility(View.VISIBLE);
				}
				if (getContext() != null) {
					BUS.getBus().post(new GifView(getContext()));
					Toast.makeText(getContext(), "网络连接异常,请检查您的网络",
							Toast.LENGTH_SHORT).show();
				}
				pullgridView.setVisibility(View.VISIBLE);
				pullgridView.onRefreshComplete();
				// For example, a pull from page 2 raises page to 3. If that request fails, page
				// returns to 2, so the next pull asks for page 3 again.
				if (page > 1)
					page--;// 该页未取到,下次重取
			}
		};
	}

	@Subscribe
	public void updateGoods(Keyword keyWord) {
		keyword = keyWord.keyword;
		if (list != null && mAdapter != null) {
			list.clear();
			mAdapter.notifyDataSetChanged();
		}
		// With the adapter dropped, the next successful response takes the replace path instead of
		// appending to the old keyword's results.
		mAdapter = null;
		page = 1;
		// A request still running for the old keyword is cancelled, so the new one is sent now.
		MyVolley.getRequestQueue().cancelAll(this);
		// Volley delivers no callback for a cancelled request, so isLoading is cleared here;
		// otherwise updateProduct would return without sending anything.
		isLoading = false;
		updateProduct();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchListFrg");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchListFrg");
	}
}
