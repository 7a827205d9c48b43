/*
 * Shows one sort tab of a two-column product grid for the category cid read from the hosting
 * activity's intent, loading it page by page from the goods endpoint. The pos argument picks the
 * sort value sent to the server. updateProduct posts the request, and listener1 or errorListener
 * handle the reply, sharing the fields page, list, mAdapter, hasMore and isLoading. Pulling from
 * the end asks for the next page, while a filter map posted on the event bus to onClose resets to
 * page 1 and reloads. Registering on the bus in onCreate stays paired with unregistering in
 * onDestroy.
 */
package com.zenvaria.frg;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.zenvaria.bean.Results;
import com.zenvaria.main.GoodListActivity;
import com.zenvaria.main.R;
import com.zenvaria.pulltorefresh.MyPullToRefreshBase;
import com.zenvaria.pulltorefresh.PullToRefreshScrollView;
import com.zenvaria.util.DimenTool;
import com.zenvaria.view.FootView;
import com.zenvaria.view.MyScrollView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品列表界面
 */
public class GoodListFrg extends LemoFragment {
	
	GridView gridView;
	private int pos = 0;
	/**
	 * Current filter entries, sent with every request and replaced as a whole by onClose.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	
	private boolean isLastRow ;
	private int footerHeight;
	private int order = 0;
	GoodsAdapter mAdapter;
	private List<Goods> list;
	private ProgressDialog dialog;
	private Results<Goods> resultsproducts;
	/**
	 * Page numbers start at 1. A pull advances the page before its request is sent, and a failed
	 * request moves it back by one.
	 */
	private int page = 1;
	/**
	 * Sent to the server as the requested page size.
	 */
	private int size = 20;
	private boolean hasMore = false;
	/**
	 * Set by updateProduct and cleared by either reply handler; a pull while it is set sends
	 * nothing.
	 */
	private boolean isLoading;
	
	private String cid;//分类cid
	
	PullToRefreshScrollView pullgridView;
	
	FootView footerView;

    RelativeLayout rel_empty;
    View iv_null;

	int num;

    private String price;
	/**
	 * Stores only pos in the arguments; onCreateView turns it into the sort value.
	 */
	public static GoodListFrg newInstace(int pos) {
		GoodListFrg frg = new GoodListFrg();
		Bundle bundle = new Bundle();
		bundle.putInt("pos", pos);
		frg.setArguments(bundle);
		return frg;
	}

    /**
     * Returns false; this fragment registers with the bus itself in onCreate and unregisters in
     * onDestroy.
     */
    @Override
    protected boolean isRegiterBus() {
        return false;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BUS.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BUS.getBus().unregister(this);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_good_list,  null);
        price = "";
		cid = getActivity().getIntent().getStringExtra("cid");
		pos = getArguments().getInt("pos");
		// Maps the tab to the server sort value: 0→5, 1→3, 2→4, 3→2. Any other pos leaves order at
		// its current value, which starts at 0.
		if(pos == 0){
			order = 5;
		}else if(pos == 1){
			order = 3;
		}else if(pos == 2){
			order = 4;
		}else if(pos == 3){
			order = 2;
		}
		return view; 
	}


    @Subscribe
    public void onClose(HashMap<String, String> map){
        if(list!=null){
            list.clear();
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
            }
        }
        pullgridView.setVisibility(View.GONE);
        // With no adapter, the next reply is handled as a first page, so it replaces list instead
        // of appending to it.
        mAdapter = null;
        hasMore = true;
        page = 1;
        this.map = map;
        // Skipped once the fragment is detached; the map is still stored for a later reload.
        if(!isDetached())
            updateProduct(map);
}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view,Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		pullgridView = (PullToRefreshScrollView) view.findViewById(R.id.staggeredGridView);
		gridView = (GridView) view.findViewById(R.id.myGridView);

		View v = view.findViewById(R.id.view_top);
		LinearLayout.LayoutParams lp;
		// The top spacer is 150 dp high below API 23 and 130 dp from API 23 on.
		if (Build.VERSION.SDK_INT < 23) {
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenTool.dip2px(getActivity(),150));
		} else {
			lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenTool.dip2px(getActivity(),130));
		}
		v.setLayoutParams(lp);
		pullgridView.setVisibility(View.VISIBLE);
		pullgridView.setMode(MyPullToRefreshBase.Mode.PULL_FROM_END);
        rel_empty = (RelativeLayout)view.findViewById(R.id.rel_search_null);
        // The grid shows rel_empty in its place whenever its adapter has no items.
        gridView.setEmptyView(rel_empty);
		iv_null = view.findViewById(R.id.iv_null);
		pullgridView.getRefreshableView().isAnim = true;
		// The scroll callbacks tell the activity whether it may animate. isCanAnim turns true once
		// the scroll offset reaches 40 dp and false below that, so at 30 dp it is false.
		pullgridView.getRefreshableView().setOnBottomListener(new MyScrollView.OnbottomListener() {
			@Override
			public void onTop() {
			}

			@Override
			public void onBottom(int diffY) {
			}

			@Override
			public void onMoveDown(int scrollY) {
				View c = gridView.getChildAt(0);
				if (c == null) {
					return;
				}
				int firstVisiblePosition = gridView.getFirstVisiblePosition();
				int top = c.getTop();
				int headerHeight = -top + firstVisiblePosition * c.getHeight();
				if(scrollY >= DimenTool.dip2px(getContext(),40)){
					((GoodListActivity)getActivity()).isCanAnim=true;
				}else{
					((GoodListActivity)getActivity()).isCanAnim=false;
				}
			}

			@Override
			public void onScroll(int scrollY) {
				View c = gridView.getChildAt(0);
				if (c == null) {
					return;
				}
				int firstVisiblePosition = gridView.getFirstVisiblePosition();
				int top = c.getTop();
				int headerHeight = -top + firstVisiblePosition * c.getHeight();
				if(scrollY >= DimenTool.dip2px(getContext(),40)){
					((GoodListActivity)getActivity()).isCanAnim=true;
				}else{
					((GoodListActivity)getActivity()).isCanAnim=false;
				}
			}
		});
       pullgridView.setOnRefreshListener(new MyPullToRefreshBase.OnRefreshListener<MyScrollView>() {
                @Override
                public void onRefresh(MyPullToRefreshBase<MyScrollView> p2) {
                    // Ignores a pull while a request is in flight. Otherwise a second pull would
                    // advance page twice and skip a page.
                    if (isLoading) {
                        return;
                    }
                    page++;
                    updateProduct(map);
                }
            });
            
        gridView.setNumColumns(2);

		//获得数据集
		if (list != null && list.size() > 0) {
			// The list can outlive the view, so a rebuilt view gets a new adapter over the items
			// already loaded instead of fetching again. Sort 5 builds the adapter with false,
			// every other sort with true.
			if(order!=5){
				mAdapter = new GoodsAdapter(getActivity(), list,true);
			}else{
				mAdapter = new GoodsAdapter(getActivity(), list,false);
			}
            gridView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			pullgridView.setVisibility(View.VISIBLE);
		}
		else
		{
		    // With no items yet, this starts over at page 1 using the current filter map.
		    page = 1;
            hasMore = true;
            mAdapter = null;
			updateProduct(map);
		}
	}

	public void updateProduct(HashMap<String, String> filtrateMap)
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
		isLoading = true;

		if (list == null || list.size() == 0)
		{
			if (getArguments().getInt("order") == 2)
			{
				dialog = new ProgressDialog(getActivity());
				dialog.setTitle("提示");
				dialog.setMessage("正在加载商品数据，请稍候...");
				dialog.show();
			}
		}

		RequestQueue queue = MyVolley.getRequestQueue();

		MyStringRequest request = new MyStringRequest(Request.Method.POST, LemoApiURL.APPURL_GOODS_INDEX,
													  listener1(),
													  errorListener(), ClientInfo.build(getActivity())) {
			// Volley calls this when it builds the request body, so page holds its value at that
			// moment.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = MyVolley.getParams();
				map.put("page", "" + page);
				map.put("sort", "" + order);
				map.put("gc_id", "" + cid);
				map.put("size", "" + size);
				if (filtrateMap != null) {
					// Added last, so a filter entry with the key page, sort, gc_id or size
					// replaces the value set above.
					map.putAll(filtrateMap);
				}
				return map;
			}
		};

		queue.add(request);
	}

	private Response.Listener<String> listener1()
	{
		return new Response.Listener<String>()
		{
			@SuppressLint("NewApi")
			@Override
			public void onResponse(String response)
			{
				// The reply can arrive after the fragment has left its activity, and the views
				// must not be touched then.
				if (getActivity() == null || isDetached())
				{
					return;
				}

				if (dialog != null)
				{
					dialog.dismiss();
				}

				pullgridView.setVisibility(View.VISIBLE);


				try
				{
					resultsproducts = new Gson().fromJson(response, new TypeToken<Results<Goods>>()
			        { }.getType());

					if (resultsproducts.code == 0)
					{
						// A missing adapter marks a first page: the reply becomes the list.
						// Otherwise the reply is appended to the existing list and the adapter is
						// told to redraw.
						List<Goods> datas = resultsproducts.data;
						//第一次获取数据增加
						if (mAdapter == null)
						{
							list = datas;
							if(order!=5){
								mAdapter = new GoodsAdapter(getActivity(), list,true);
							}else{
								mAdapter = new GoodsAdapter(getActivity(), list,false);
							}
					        gridView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
						else
						{
							if (datas != null && list != null)
							{
								list.addAll(datas);
							}
							gridView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
						num++;
						System.out.println(num+"num2");
						// More pages are expected when a page holds at least 15 items, although 20
						// are requested. For example, 18 items keeps pulling enabled, while 10
						// ends the list.
						if( datas !=null && datas.size() >= 15){
					        hasMore = true;
                        }else{
                            hasMore = false;
                        }
			                if (MyApp.DEVELOP && page == 1)
			                {
			                    Toast.makeText(getActivity(), "总数" + resultsproducts.nums, Toast.LENGTH_LONG).show();
			                }
					}
					else
					{
                        // A non-zero code ends paging. When nothing has been shown yet, the empty
                        // image appears.
                        hasMore = false;
						if (mAdapter == null)
						{
							iv_null.setVisibility(View.VISIBLE);
						}
						if (MyApp.DEVELOP)
						{
							Toast.makeText(getActivity(), resultsproducts.msg, Toast.LENGTH_LONG).show();
						}
					}
					isLoading = false;
					pullgridView.onRefreshComplete();
                    // The footer text is shown only when no further page is expected.
                    if (!hasMore) {
                        pullgridView.showFootLayoutTV(true);
                    }else{
                        pullgridView.showFootLayoutTV(false);
                    }
				}
				catch (JsonSyntaxException e)
				{
					// As on a network error: the pull ends and the same page is asked again.
					isLoading = false;
					if (page > 1)
						page--;
					pullgridView.onRefreshComplete();
					if (MyApp.DEVELOP)
					{
						Toast.makeText(getActivity(), "列表解析错误", Toast.LENGTH_LONG).show();
					}
					e.printStackTrace();
				}
			}
		};
	}

	private Response.ErrorListener errorListener()
	{
		return new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// This clears the loading flag so a later pull can send a new request, and takes
				// back the page number that pull advanced, so it asks for the same page again.
				isLoading = false;
				if (page > 1)
					page--;
				pullgridView.onRefreshComplete();
				if(mAdapter == null){
					iv_null.setVisibility(View.VISIBLE);
				}
				if(MyApp.DEVELOP) Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		 // Paired with onPageEnd in onPause, so each visible span of this page is counted under
		 // the same name.
		 MobclickAgent.onPageStart("GoodListFrg");
	}

	@Override
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd("GoodListFrg");
	}
}
