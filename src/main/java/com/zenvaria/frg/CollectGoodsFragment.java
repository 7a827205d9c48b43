/*
 * Lists Product items in a swipe-menu list, first from the local ProductDB cache and then from the
 * WANT_LIST endpoint with cursor paging. initData shows the cached list reversed and calls
 * updateData, whose response handler replaces the list for action 1 or appends for action 2 and
 * moves the collect_time cursor to the last item. Stopping a scroll at the bottom sets isLoadMore
 * and asks for the next page, and isLoading allows one request at a time. A swipe offers a price
 * dialog that posts to WANT_PRICE, or removal from ProductDB, the list and the server through
 * WANT.
 */
package com.zenvaria.frg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.app.LemoApiURL;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.bean.Product;
import com.zenvaria.bean.Results;
import com.zenvaria.core.HttpCollection;
import com.zenvaria.db.ProductDB;
import com.zenvaria.main.GoodDetailActivity;
import com.zenvaria.main.R;
import com.zenvaria.pulltorefresh.MyPullToRefreshBase;
import com.zenvaria.pulltorefresh.PullToRefreshScrollView;
import com.zenvaria.swipemenulistview.SwipeMenu;
import com.zenvaria.swipemenulistview.SwipeMenuCreator;
import com.zenvaria.swipemenulistview.SwipeMenuItem;
import com.zenvaria.swipemenulistview.SwipeMenuListView;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.DiaLogUtils;
import com.zenvaria.util.DimenTool;
import com.zenvaria.view.NewsItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class CollectGoodsFragment extends LemoFragment {
	private List<Product> list;

	private SwipeMenuListView listView;
	private MyAdapter mAdapter;
	private long collect_time;
	private int action;
	private String mFrom;

	@SuppressLint("ValidFragment")
	public CollectGoodsFragment(String from) {
		setMyArguments(from);
	}

	public void setMyArguments(String from) {
		this.mFrom = from;
	}

	public CollectGoodsFragment() {
		super();
	}

	DiaLogUtils diaLogUtils;
	private ImageView no_collect;
	private View gif;
	/**
	 * isLoadMore makes updateData send action 2; isLoading blocks a second request until a
	 * response or error clears it.
	 */
	private boolean isLoadMore;
	private boolean isLoading;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_collection, null);
		// initView must run first because initData uses gif, listView and no_collect; initData
		// runs again from onActivityCreated.
		initView();
		initData();
		return view;
	}

	private void initView() {
		gif = view.findViewById(R.id.load_gif);
		PullToRefreshScrollView psv = (PullToRefreshScrollView) view
				.findViewById(R.id.staggeredGridView);
		psv.setMode(MyPullToRefreshBase.Mode.PULL_FROM_END);
		listView = (SwipeMenuListView) view.findViewById(R.id.lv);
		RelativeLayout main = (RelativeLayout) view.findViewById(R.id.main);
		// main is shown in place of the list whenever the adapter reports no rows.
		listView.setEmptyView(main);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		no_collect = (ImageView) view.findViewById(R.id.no_collect);
		listView.setOnItemClickListener(new MyOnItemClickListener());
		listView.setOnScrollListener(new MyScrollListener());
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Only view type 0 gets the two menu items; other types get an empty menu.
				switch (menu.getViewType()) {
				case 0:
					createMenu3(menu);
					break;
				default:
					break;
				}
			}

			private void createMenu3(SwipeMenu menu) {

				// set background
				SwipeMenuItem item = new SwipeMenuItem(getActivity());
				item.setBackground(new ColorDrawable(Color
						.parseColor("#999999")));
				// Both buttons are 70 dp wide, converted to pixels for the current screen.
				item.setWidth(DimenTool.dip2px(getActivity(), 70));
				item.setTitle("设置");
				item.setTitleSize(14);
				item.setTitleColor(Color.WHITE);
				menu.addMenuItem(item);

				SwipeMenuItem item3 = new SwipeMenuItem(getActivity());
				item3.setBackground(new ColorDrawable(Color.rgb(0xF8, 0x48, 72)));
				item3.setWidth(DimenTool.dip2px(getActivity(), 70));

				item3.setTitle("删除");
				item3.setTitleSize(16);
				item3.setTitleColor(Color.WHITE);
				menu.addMenuItem(item3);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				// index is the order in which items were added in createMenu3: 0 the first (设置), 1
				// the second (删除).
				switch (index) {
				case 0:// 设置
					if (true) {
						// position indexes list, the same list MyAdapter draws, so the swiped row
						// and the product match.
						final Product product = list.get(position);
						getActivity().getWindow().setBackgroundDrawable(
								new BitmapDrawable());
						diaLogUtils = DiaLogUtils.createDialog(getActivity());
						// collect_price must parse as a float. With no want_price the default is
						// 90% of it: "100" gives 100 * 0.9, stored as "90.0".
						float goods_price = Float
								.parseFloat(product.collect_price);
						if (null == product.want_price) {
							product.want_price = goods_price * 0.9 + "";
						}
						diaLogUtils.setPrice(product, goods_price,
								Float.parseFloat(product.want_price),
								product.ismsg);
						diaLogUtils
								.setConfirmClick(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The dialog's values are copied into the product and the
										// row redrawn at once, without waiting for the server
										// reply; ProductDB is not written here.
										product.want_price = diaLogUtils.want_price
												+ "";
										product.ismsg = diaLogUtils.ismsg;
										Map<String, String> map = new HashMap<String, String>();
										map.put("auth", getUser().auth);
										map.put("want_id", product.want_id + "");
										map.put("price", product.want_price);
										map.put("ismsg", product.ismsg + "");

										HttpCollection
												.requestDataforPost(
														getActivity()
																.getApplicationContext(),
														LemoApiURL.WANT_PRICE,
														map, listener(),
														errorListener());
										diaLogUtils.dismiss();
										mAdapter.notifyDataSetChanged();
										// Clearing the field makes the next swipe build a new
										// dialog.
										diaLogUtils = null;

									}
								});
						diaLogUtils
								.setCancelClick(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										diaLogUtils.dismiss();
										diaLogUtils = null;
									}
								});
						// Not cancelable, so only the confirm and cancel buttons close it.
						diaLogUtils.setCancelable(false);
						diaLogUtils.show();
					}
					break;
				case 1:// 删除
					// The size check stops a delete on an empty list.
					if (list.size() > 0) {
						final Product product = list.get(position);
						solveGoodsCollection(product, position);
					}
					break;
				default:
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}

	/**
	 * Success replies to the price and delete posts are only logged.
	 */
	private Response.Listener<String> listener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("LemoFragment", "" + response.toString());
			}
		};
	}

	/**
	 * Used for posts whose local change is already made; a failure shows a toast and the change
	 * stays.
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "网络连接异常,请检查您的网络", Toast.LENGTH_SHORT)
						.show();
			}
		};
	}

	private Response.ErrorListener errorListener2() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Clearing isLoading lets the next updateData call send a request. Items already
				// shown stay; the empty image appears only when there are none.
				gif.setVisibility(View.GONE);
				isLoading = false;
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					no_collect.setBackgroundResource(R.drawable.nogoods);
					no_collect.setVisibility(View.VISIBLE);
				}

				Toast.makeText(getActivity(), "网络连接异常,请检查您的网络",
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData already ran from onCreateView, so it reads the cache again here; isLoading
		// keeps the two passes from sending overlapping requests.
		initData();
	}

	private void initData() {
		gif.setVisibility(View.VISIBLE);
		// The order returned by getAll is reversed before display.
		list = ProductDB.newInstance(getActivity()).getAll();
		// 将集合反转
		Collections.reverse(list);

		// An empty cache goes straight to the server with the loading image still visible.
		if (list.size() == 0) {
			updateData();
		} else {
			listView.setVisibility(View.VISIBLE);
			no_collect.setVisibility(View.GONE);
			if (mAdapter == null) {
				mAdapter = new MyAdapter();
			}
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			gif.setVisibility(View.GONE);
			// The cached list appears at once, and the server refresh follows 500 ms later, unless
			// the screen has been left by then.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null)
						updateData();
				}
			}, 500);
		}

	}

	private void updateData() {
		// A request needs a network and no request in flight. Without a network and with nothing
		// to show, the empty image replaces the list; while loading, nothing changes.
		if (AppUtils.checkNetWork(getActivity()) && !isLoading) {
			isLoading = true;
			Map<String, String> map = new HashMap<String, String>();
			map.put("auth", getUser().auth);
			// collect_time is the paging cursor: 0 when the list is replaced (action 1), else the
			// collect_time of the last item received.
			map.put("collect_time", collect_time + "");
			// action 1 replaces the list and action 2 appends to it. The value is kept in action
			// so the response handler can tell which was sent.
			if (isLoadMore) {
				action = 2;
				map.put("action", action + "");
			} else {
				action = 1;
				map.put("action", action + "");
				map.put("collect_time", "0");
			}

			// Replies go to updateListener and failures to errorListener2.
			HttpCollection.requestDataforPost(getActivity()
					.getApplicationContext(), LemoApiURL.WANT_LIST, map,
					updateListener(), errorListener2());
		} else if (list.size() == 0 && !isLoading) {
			listView.setVisibility(View.GONE);
			no_collect.setBackgroundResource(R.drawable.nogoods);
			no_collect.setVisibility(View.VISIBLE);
			gif.setVisibility(View.GONE);
		}
	}

	private Response.Listener<String> updateListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Loading is cleared before parsing, so even a reply that fails to parse allows
				// the next request.
				gif.setVisibility(View.GONE);
				isLoading = false;
				try {
					// 解析
					Results<Product> result = new Gson()
							.fromJson(response,
									new TypeToken<Results<Product>>() {
									}.getType());

					if (null != result && null != result.data) {
						// Action 1 swaps in the reply's list object; the adapter reads the list
						// field on each call, so it shows the new list.
						if (action == 1) {
							list = result.data;
						} else {
							list.addAll(result.data);
						}
						if (list.size() == 0) {
							listView.setVisibility(View.GONE);
							no_collect
									.setBackgroundResource(R.drawable.nogoods);
							no_collect.setVisibility(View.VISIBLE);
						} else {
							listView.setVisibility(View.VISIBLE);
							no_collect.setVisibility(View.GONE);
							if (mAdapter == null) {
								mAdapter = new MyAdapter();
							}
							listView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							// Moves the cursor: if the last item has collect_time 42, the next
							// load-more request sends collect_time=42.
							collect_time = list.get(list.size() - 1).collect_time;
						}
					} else {
						// A reply with no data leaves any shown items and shows the empty image
						// only when there are none.
						if (null == list || list.size() == 0) {
							listView.setVisibility(View.GONE);
							no_collect
									.setBackgroundResource(R.drawable.nogoods);
							no_collect.setVisibility(View.VISIBLE);
						}
					}
				} catch (JsonSyntaxException e) {
					// Parse errors are printed and the list stays as it was.
					e.printStackTrace();
				}
			}
		};

	}

	private void solveGoodsCollection(final Product product, final int position) {
		// The row leaves the local cache, the list and the screen before the server is told, so a
		// failed post does not bring it back.
		ProductDB.newInstance(getActivity()).delete(product.goods_id);
		list.remove(position);
		mAdapter.notifyDataSetChanged();
		updateWant(product.goods_id);
		if (list.size() == 0) {
			no_collect.setBackgroundResource(R.drawable.nogoods);
			no_collect.setVisibility(View.VISIBLE);
		}
	}

	private void updateWant(int goods_id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("goods_id", goods_id + "");
		// goods_id, operate "2" and auth are the fields WANT receives for this removal.
		map.put("operate", "2");
		map.put("auth", getUser().auth);
		HttpCollection.requestDataforPost(getActivity()
				.getApplicationContext(), LemoApiURL.WANT, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("LemoFragment", "取消收藏");
					}
				}, errorListener());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CollectGoodsFragment");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollectGoodsFragment");

	}

	private class MyAdapter extends BaseAdapter implements ListAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// NewsItemView is its own tag, so a recycled row is reused as is and refilled by
			// updateGoods.
			NewsItemView mholder = null;
			if (convertView == null) {
				mholder = new NewsItemView(getActivity(), mFrom);
				mholder.setTag(mholder);
			} else {
				mholder = (NewsItemView) convertView.getTag();
			}
			mholder.updateGoods(list.get(position));
			return mholder;
		}
	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
			// The detail screen gets only goods_id, not the Product.
			intent.putExtra("goods_id", list.get(position).goods_id);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 列表的滚动监听
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {
		public int firstVisibleItem;
		public boolean isBottom;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires once per stop at the bottom: isBottom is reset so a further idle state does
			// not load again until onScroll sees the bottom anew.
			if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				isBottom = false;
				isLoadMore = true;
				updateData();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.firstVisibleItem = firstVisibleItem;
			// Bottom means the last visible row is the last row and the list is longer than the
			// screen: first 10, visible 5, total 15 counts; 8 visible of 8 does not, so a list
			// that fits on screen never loads more.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& visibleItemCount < totalItemCount) {
				isBottom = true;
			}
		}

	}

}
