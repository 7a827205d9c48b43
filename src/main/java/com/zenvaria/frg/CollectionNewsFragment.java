/*
 * Shows the user's saved news articles in a swipe-menu list, first from the local NewsDB in
 * reverse of stored order and then from the server's collection list. updateProduct posts the list
 * request, and the handler built by listener(action) either replaces the shared list (action 1) or
 * appends to it (action 2), then binds a new MyAdapter over that same list. Reaching the bottom of
 * the list or pulling from the end asks for more. The isLoading flag, set before a request is
 * posted and cleared by the response handlers, keeps those triggers from starting a second
 * request. Swiping a row and tapping its delete button removes the article locally, from NewsDB
 * and on the server.
 */
package com.zenvaria.frg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.zenvaria.app.MyApp;
import com.zenvaria.app.MyVolley;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.bean.MyErrorListener;
import com.zenvaria.bean.News;
import com.zenvaria.bean.Results;
import com.zenvaria.core.HttpCollection;
import com.zenvaria.db.NewsDB;
import com.zenvaria.main.R;
import com.zenvaria.main.WebActivity;
import com.zenvaria.pulltorefresh.MyPullToRefreshBase;
import com.zenvaria.pulltorefresh.PullToRefreshScrollView;
import com.zenvaria.swipemenulistview.SwipeMenu;
import com.zenvaria.swipemenulistview.SwipeMenuCreator;
import com.zenvaria.swipemenulistview.SwipeMenuItem;
import com.zenvaria.swipemenulistview.SwipeMenuListView;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.DimenTool;
import com.zenvaria.view.MyScrollView;
import com.zenvaria.view.NewsItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 新闻收藏
 * 
 */
@SuppressLint("InflateParams")
public class CollectionNewsFragment extends LemoFragment {
	private SwipeMenuListView listView;// SwipeMenuListView
	/**
	 * Backing data for MyAdapter, the item click listener and the swipe menu, all of which read
	 * this field directly; it is either replaced by the server's list or changed in place.
	 */
	private List<News> list;
	private ImageView no_collect;

	/**
	 * Stays null until the first bind; the response and error handlers treat null here as nothing
	 * shown yet when deciding whether to show the empty image.
	 */
	private MyAdapter mAdapter;
	private View gif;
	PullToRefreshScrollView pullgridView;

	private int page = 1;
	private boolean hasMore = false;// 是否有下一页
	private boolean isLoading;
	private View view;
	/**
	 * Handed to every NewsItemView that MyAdapter creates; it stays null when the fragment is
	 * built with the no-argument constructor.
	 */
	private String mFrom;

	/**
	 * The platform re-creates fragments through this public empty constructor, and in that case
	 * mFrom is not set.
	 */
	public CollectionNewsFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout parameters on the XML root are not resolved
		// against the container.
		view = inflater.inflate(R.layout.fragment_collection, null);
		// initView must run first, because initData uses gif, listView and no_collect, which are
		// looked up there.
		initView();
		initData(); // 加载数据
		return view;
	}

	@SuppressLint("ValidFragment")
	public CollectionNewsFragment(String mFrom) {
		setMyArguments(mFrom);
	}

	public void setMyArguments(String mFrom) {
		this.mFrom = mFrom;
	}

	private void initView() {
		gif = view.findViewById(R.id.load_gif);
		pullgridView = (PullToRefreshScrollView) view
				.findViewById(R.id.staggeredGridView);
		listView = (SwipeMenuListView) view.findViewById(R.id.lv);

		// 设置空的数据View
		RelativeLayout main = ((RelativeLayout) view.findViewById(R.id.main));
		// When the adapter reports no rows, the list view hides itself and shows this layout
		// instead.
		listView.setEmptyView(main);
		// 关闭列表的越界滚动效果
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		no_collect = (ImageView) view.findViewById(R.id.no_collect);
		listView.setOnItemClickListener(new MyOnItemClickListener());
		listView.setOnScrollListener(new MyScrollListener());
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// MyAdapter does not override getItemViewType, so every row has type 0 and gets
				// the delete button.
				switch (menu.getViewType()) {
				case 0:
					createMenu3(menu);
					break;
				default:
					break;
				}
			}

			// 侧滑删除
			private void createMenu3(SwipeMenu menu) {
				SwipeMenuItem item3 = new SwipeMenuItem(getActivity());
				// The delete button has a red background (248, 72, 72), a 70 dp width converted by
				// DimenTool, and a white title of size 16.
				item3.setBackground(new ColorDrawable(Color.rgb(0xf8, 0x48,
						0x48)));
				item3.setWidth(DimenTool.dip2px(getActivity(), 70.0F));
				item3.setTitle("删除");
				item3.setTitleSize(16);
				item3.setTitleColor(0xffffffff);
				menu.addMenuItem(item3);
			}

		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the only item that createMenu3 adds, the delete button.
				switch (index) {
				case 0:
					// 侧滑删除
					if (list.size() > 0) {
						// position indexes the shared list directly, which lines up with the rows
						// because MyAdapter maps position i to list.get(i).
						News news = list.get(position);
						solveNewsCollection(news, position);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		setPullRefreshScroolView();
	}

	// 设置上拉加载
	private void setPullRefreshScroolView() {
		// Only the pull from the end is enabled, so this view offers loading more and no pull-down
		// refresh.
		pullgridView.setMode(MyPullToRefreshBase.Mode.PULL_FROM_END);
		pullgridView
				.setOnRefreshListener(new MyPullToRefreshBase.OnRefreshListener<MyScrollView>() {

					@Override
					public void onRefresh(
							MyPullToRefreshBase<MyScrollView> refreshView) {
						// Skips the request while a load is marked in flight, so page only counts
						// pulls that started one. A pull from the end loads the next items, or the
						// first ones when none are shown.
						if (!isLoading) {
							page++;
							updateProduct(list.size() > 0 ? 2 : 1);
						}
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData runs here as well as in onCreateView, so NewsDB is read again and list and
		// mAdapter are replaced.
		initData();
	}

	private void initData() {
		gif.setVisibility(View.VISIBLE);
		// getAll must return a non-null list here, since size() is called on it next and every
		// adapter method reads it.
		list = NewsDB.newInstance(getActivity()).getAll();
		// Reversed in place, so stored rows A, B, C are listed as C, B, A.
		Collections.reverse(list);// 取反
		if (list.size() == 0) {
			// With nothing stored locally the server list is requested at once, and the loading
			// indicator stays up until it answers or fails.
			updateProduct(1);
		} else {
			listView.setVisibility(View.VISIBLE);
			no_collect.setVisibility(View.GONE);
			mAdapter = new MyAdapter();
			listView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			gif.setVisibility(View.GONE);
			// The server refresh (action 1) runs 500 ms after the local rows are bound, unless the
			// screen has been left by then. On success it clears and replaces those rows.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null)
						updateProduct(1);
				}
			}, 500);
		}
	}

	// 取消收藏
	private void solveNewsCollection(News dataEntity, int position) {
		// The local row is deleted by article_title, the in-memory row by position and the server
		// entry by article_id, so all three must refer to the same item.
		NewsDB.newInstance(getActivity()).delete(dataEntity.article_title);
		list.remove(position);
		mAdapter.notifyDataSetChanged();
		collectNews(dataEntity.article_id);
		if (list.size() == 0) {
			no_collect.setVisibility(View.VISIBLE);
		}
	}

	// /////////////////////////////////////////// 内部类////////////////////////////////////////////

	private class MyAdapter extends BaseAdapter implements ListAdapter {

		/**
		 * Reads the fragment's list field on every call, so replacing or changing list shows up
		 * after notifyDataSetChanged or after a new adapter is set.
		 */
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
			// Every row reports id 0, so click handlers here rely on position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsItemView newItemView;
			// Each NewsItemView stores itself as its tag, so the tag of a recycled convertView is
			// the view to update.
			if (convertView != null) {
				newItemView = (NewsItemView) convertView.getTag();
			} else {
				newItemView = new NewsItemView(getActivity(), mFrom);
				newItemView.setTag(newItemView);
			}
			newItemView.update(list.get(position));
			return newItemView;
		}

	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens WebActivity with the clicked News as the "news" extra and an empty "title".
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("news", list.get(position));
			intent.putExtra("title", "");
			startActivity(intent);
		}

	}

	/**
	 * Loads the next server page (action 2) once the last row is visible and scrolling has
	 * stopped.
	 */
	class MyScrollListener implements AbsListView.OnScrollListener {

		public boolean isBottom;
		public int firstVisibleItem;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 上拉加载更多
			if (isBottom && scrollState == SCROLL_STATE_IDLE && !isLoading) {
				// The flag is cleared before loading, so one arrival at the bottom starts at most
				// one request.
				isBottom = false;
				updateProduct(2);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// The bottom test also needs rows to overflow the screen: with 5 rows all visible, 0 +
			// 5 == 5 but 5 < 5 fails, so nothing loads; with 20 rows and 8 visible from index 12,
			// 12 + 8 == 20 and 8 < 20, so isBottom is set.
			this.firstVisibleItem = firstVisibleItem;

			// 判断滚动到底部
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& visibleItemCount < totalItemCount)
				isBottom = true;
		}
	}

	// ///////////////////////////////////////////// 网络请求
	// ///////////////////////////////////////////////////////////
	/**
	 * 通知服务器取消收藏
	 */
	public void collectNews(int article_id) {
		// Tells the server to drop article_id from the user's collection (operate "2"); without a
		// user auth token nothing is sent. The response body is ignored and failures go to
		// MyErrorListener.
		Map<String, String> map = MyVolley.getParams();
		if (getUser() != null && getUser().auth != null) {
			map.put("auth", getUser().auth);
			map.put("article_id", article_id + "");
			map.put("operate", "2");
		} else {
			return;
		}
		String url = LemoApiURL.NEWS_COLLECT;
		HttpCollection.requestDataforPost(getActivity(), url, map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new MyErrorListener(getActivity()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired by name, so onPause ends the same "CollectNewsFragment" string.
		MobclickAgent.onPageStart("CollectNewsFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollectNewsFragment");
	}

	// ///////////////////////////////////////////// 网络请求
	// ///////////////////////////////////////////////////////////
	/**
	 * 网络数据加载: 下拉刷新 上拉加载
	 */
	public void updateProduct(int action) {
		// action 1 clears the list on success and replaces it; action 2 appends the returned
		// items. collect_time is the paging cursor: "0" for action 1, and for action 2 the
		// collect_time of the last item shown.
		Map<String, String> map = MyVolley.getParams();

		// Without an auth token no request is sent; the empty image shows if no rows are listed,
		// and the indicator is hidden.
		if (getUser() != null && getUser().auth != null) {
			map.put("auth", getUser().auth);
			// Action 2 reads the last row, so it needs a non-empty list: onRefresh passes 2 only
			// when list has rows, and the scroll listener fires only when rows overflow the
			// screen.
			map.put("collect_time", action == 2 ? list.get(list.size() - 1).collect_time : "0");
			map.put("action", action + "");
			// The network check comes before isLoading is set, so an offline call leaves the flag
			// clear and the next pull can try again.
			if (AppUtils.checkNetWork(getActivity())) {
				String url = LemoApiURL.COLLECT_LIST;
				// isLoading stays set until a response listener clears it.
				isLoading = true;
				HttpCollection.requestDataforPost(getActivity(), url, map,
						listener(action), errorListener());
			} else {
				showToast("网络不给力,请检查网络设置");
				gif.setVisibility(View.GONE);
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					no_collect.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (list == null || list.size() == 0) {
				listView.setVisibility(View.GONE);
				no_collect.setVisibility(View.VISIBLE);
			}
			gif.setVisibility(View.GONE);
		}
		// Ends the pull animation on every path, even while a posted request is still pending.
		pullgridView.onRefreshComplete();// 刷新
	}

	// 封装解析listener
	private Response.Listener<String> listener(
			final int operate) {
		// operate is the action that was sent, and it decides between replacing and appending.
		return new Response.Listener<String>() {

			@SuppressLint("NewApi")
			@Override
			public void onResponse(String response) {
				gif.setVisibility(View.GONE);
				// Returns before touching list or the views once the fragment has left its
				// activity or is detached.
				if (getActivity() == null || isDetached()) {
					return;
				}
				pullgridView.setVisibility(View.VISIBLE);
				no_collect.setVisibility(View.GONE);
				try {
					Results<News> results = new Gson().fromJson(
							response, new TypeToken<Results<News>>() {
							}.getType());
					if (results.code == 0) {// 请求数据成功
						if (operate == 1) {// 下拉刷新
							// Cleared in place, so the same list object can keep backing the
							// adapter.
							list.clear();
						}
						List<News> datas = results.data;
						if (mAdapter == null) { // 若无适配器则创建
							// First bind: the returned list object itself becomes list, so later
							// appends and swipe deletions change that list; when data is null the
							// current (possibly cleared) list stays.
							if (datas != null && list != datas) {
								list = datas;
							}
							mAdapter = new MyAdapter();
							listView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						} else {// 刷新数据
							// Later binds copy the returned rows into the existing list and
							// install a fresh MyAdapter; for example, 10 shown rows plus 10
							// appended by action 2 give 20, while action 1 clears first and leaves
							// only the returned ones.
							if (datas != null && list != null && list != datas) {
								list.addAll(datas);
							}
							mAdapter = new MyAdapter();
							listView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
						// An empty result hides the list and shows the no-collection image.
						if (list.size() == 0) {
							listView.setVisibility(View.GONE);
							no_collect.setVisibility(View.VISIBLE);
						}

					} else {
						hasMore = false;// 请求失败 设置无数离
						// On a non-zero code the empty image shows only if nothing was ever bound,
						// so rows already shown stay on screen.
						if (mAdapter == null) {
							no_collect.setVisibility(View.VISIBLE);
						}
						if (MyApp.DEVELOP) {
							Toast.makeText(getActivity(), results.msg,
									Toast.LENGTH_LONG).show();
						}
					}
					isLoading = false;
					pullgridView.onRefreshComplete();
					if (!hasMore) {
						pullgridView.showFootLayoutTV(true);
					} else {
						pullgridView.showFootLayoutTV(false);
					}
				} catch (JsonSyntaxException e) {
					if (MyApp.DEVELOP) {
						Toast.makeText(getActivity(), "列表解析错误",
								Toast.LENGTH_LONG).show();
					}
					e.printStackTrace();
				}
			}
		};
	}

	// 错误处理
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				gif.setVisibility(View.GONE);
				isLoading = false;
				pullgridView.onRefreshComplete();
				// The empty state shows only when no adapter was ever set and list is empty; a
				// failed request for more rows leaves the current rows as they are.
				if (mAdapter == null && list.size() == 0) {
					listView.setVisibility(View.GONE);
					no_collect.setVisibility(View.VISIBLE);
				}
				if (MyApp.DEVELOP) {
					Toast.makeText(getActivity(), error.toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

}
