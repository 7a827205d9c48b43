/*
 * Shows one tab of a product list in a staggered grid, loaded page by page from the server with a
 * Volley POST for "itemlist". The tab position picks the sort order sent with each request, and
 * the category comes from the activity intent. A filter map from the intent, or later from a bus
 * event, is merged into the parameters. Scrolling to the end asks for the next page, gated by
 * isLoading and hasMore; an error or an unparsable reply steps page back. A filter event clears
 * the rows and restarts from page 1.
 */
package com.zenvaria.frg;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.jalnevan.app.BUS;
import cc.jalnevan.app.MyApp;
import cc.jalnevan.app.MyVolley;
import cc.jalnevan.beans2.ClientInfo;
import cc.jalnevan.beans2.MyErrorListener;
import cc.jalnevan.beans2.Product2;
import cc.jalnevan.beans2.Results;
import cc.zenvaria.data.ProductAdapter2;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MyStringRequest;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView2;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.main.R;
import com.zenvaria.view.FootView;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodListFrg2 extends LemoFragment {
	View	progress;
	private	int pos=0;
	/**
	 * Starts true so scroll callbacks cannot ask for a page before the first response clears it.
	 */
	private	boolean	isLoading=true;
	private int order = 0;
	private Results<Product2> resultsproducts;
	private	int COUNT = 10;
	private int page = 1;
	FootView footerView;
	/**
	 * Rows shown by mAdapter: replaced by a first-page response, appended to by later pages. It is
	 * kept on the fragment, so onViewCreated can show it again when the view is rebuilt.
	 */
	private List<Product2> list;
	ProductAdapter2 mAdapter;
	/**
	 * Stores the tab position in the arguments; onCreateView reads it back to choose the sort
	 * order.
	 */
	public static GoodListFrg2 newInstace(int pos)
	{
		GoodListFrg2	frg=new GoodListFrg2();
		Bundle	bundle=new Bundle();
		bundle.putInt("pos", pos);
		frg.setArguments(bundle);
		return	frg;
	}

	@Override
	protected boolean isRegiterBus() {
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered with the bus here and unregistered in onDestroy, so filter events reach
		// onClose while the fragment exists.
		BUS.getBus().register(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		BUS.getBus().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frg_good_list2, null);
		price="";
		cid = getActivity().getIntent().getStringExtra("cid");
		pos= getArguments().getInt("pos");

		// Tab position to sort order: 0→2, 1→3, 2→1, 3→4. Any other position leaves order at 0.
		if(pos ==0){
			order =2;
		}else if(pos == 1){
			order =3;
		}  else if(pos == 3){
			order =4;
		}else if(pos == 2)
		{
			order =1;
		}

		
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Subscribe
	public void onClose(HashMap<String, String> map){
		Log.e("onClose", "map"+map);
		
		// The guard is raised before the rows are cleared, so scrolling over the emptied grid
		// cannot start a page request in the meantime.
		if (!isDetached()) {
			isLoading = true;
		}
		if(list!=null){
			list.clear();
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();
			}
		}
		
		pullgridView.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		
		mAdapter = null;
		hasMore = true;
		page = 1;
		this.map = map;
		if (!isDetached()) {
			updateProduct(map);
		}
	}

	StaggeredGridView gridView;
	PullToRefreshStaggeredGridView2 pullgridView;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		pullgridView = (PullToRefreshStaggeredGridView2) view.findViewById(R.id.staggeredGridView);
		gridView = pullgridView.getRefreshableView();
		progress= view.findViewById(R.id.progress);
		pullgridView.setVisibility(View.GONE);		
		pullgridView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		// The first filter comes from the activity intent. The same map is sent with every later
		// page until a bus event replaces it.
		map = (HashMap<String, String>) getActivity().getIntent().getSerializableExtra("map");
		footerView = new FootView(getActivity());
		gridView.addFooterView(footerView);
		TextView t = new TextView(getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		t.setLayoutParams(lp);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(0xff545959);
		t.setTextSize(16);
		t.setText("啊哦，没有找到相关信息");
		pullgridView.setEmptyView(t);
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view,
			                     int firstVisibleItem, int visibleItemCount,
			                     int totalItemCount) {
				// isLoading blocks a second page request while one is pending.
				if (isLoading) {
					return;
				}
				if (!hasMore) {
					return;
				}

				// E.g. 5 is the first visible item and 6 are visible, giving 11. With 11 items in
				// total, footer included, the next page is requested.
				int lastInScreen = firstVisibleItem + visibleItemCount;

				if (lastInScreen >= totalItemCount) {
					Log.e(StaggeredGridView.class.getSimpleName(), "OnLoadmoreListener");
					page++;
					updateProduct(map);
				}
			}

		});
		
		// Rows kept from an earlier view are shown again with no request. Otherwise paging
		// restarts at page 1 with a null adapter, so the response creates one.
		if(list!=null && list.size()>0){
			mAdapter = new ProductAdapter2(getActivity(), list);
			gridView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			
			progress.setVisibility(View.GONE);
			pullgridView.setVisibility(View.VISIBLE);

		}else{
			page = 1;
			hasMore = true;
			mAdapter = null;
			updateProduct(map);
		}
		
		if (!hasMore) {
			footerView.update(true);
		}
	}

	private HashMap<String	, String> map;
	/**
	 * Raises isLoading before queuing the request; the response or error handler lowers it.
	 */
	public void updateProduct(HashMap<String, String> filtrateMap) {
		if(dialog!=null)
			dialog.dismiss();
		isLoading = true;
		// The blocking dialog appears only while no rows are shown and the fragment's "order"
		// argument is 2.
		if ((list==null || list.size()==0) && getArguments().getInt("order")==2) {
			dialog = new ProgressDialog(getActivity());
			dialog.setTitle("提示");
			dialog.setMessage("正在加载商品数据，请稍候...");
			dialog.show();
		}
		
		RequestQueue queue = MyVolley.getRequestQueue();
		MyStringRequest	request	=	new MyStringRequest(Request.Method.POST, listener1(), new MyErrorListener(getActivity()) {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Paging goes on from the same page, and the first load's spinner goes away.
				super.onErrorResponse(error);
				isLoading = false;
				if (page > 1)
					page--;
				progress.setVisibility(View.GONE);
				if (dialog != null)
					dialog.dismiss();
			}
		}, ClientInfo.build(getActivity())){
		    @Override
		    protected Map<String,String> getParams() throws AuthFailureError {
		    	Map<String	,	String>	map	= MyVolley.getParams("itemlist");
		    	map.put("page", page+"");
		    	map.put("order", order+"");
		    	map.put("category", cid+"");
		    	if(filtrateMap!=null)
		    		map.putAll(filtrateMap);
		        
		        return	map;
		    }
		};
		queue.add(request);
	}

	private String cid;
	private String	pvs;
	private ProgressDialog dialog;
	private boolean hasMore = true;
	private	String	price;

	private	Response.Listener<String>	listener1()	{
		return	new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A response that arrives after the fragment has left its activity is dropped
				// before any view is touched.
				if (getActivity()==null || isDetached()) {
					return;
				}
				if (dialog!=null) {
					dialog.dismiss();
				}
				progress.setVisibility(View.GONE);
				pullgridView. setVisibility(View.VISIBLE);
				try{
					resultsproducts = new  Gson().  fromJson  (   response  ,   new  TypeToken<Results<Product2>>(){}.  getType  ()  ) ; 
					if (resultsproducts.code == 0) {
						List<Product2> datas = resultsproducts.data;
						// mAdapter is null only on a first load or after a filter reset, so the
						// data replaces the list; otherwise it is appended.
						if (mAdapter==null) {
							GoodListFrg2.this.list = datas;
							mAdapter = new ProductAdapter2(getActivity(), GoodListFrg2.this.list);
							gridView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							// After 100 ms the grid scrolls back to the top and redraws, so a new
							// result set starts from its first row.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									gridView.resetToTop();
									mAdapter.notifyDataSetChanged();
								}
							}, 100);
						}else {
							if (datas != null)
								GoodListFrg2.this.list.addAll( datas);
							mAdapter.notifyDataSetChanged();
						}
						// A page with fewer than 15 rows, or none, ends paging: e.g. 12 rows sets
						// hasMore false and onScroll stops asking.
						if (datas==null || datas.size()<15) {
							hasMore = false;
							footerView.update(true);
						}
						if (MyApp.DEVELOP && page==1) {
							Toast.makeText(getActivity(), "总数"+resultsproducts.nums, Toast.LENGTH_LONG).show();
						}
					}else {
						// A non-zero code also ends paging; the grid keeps the rows it already
						// has.
						hasMore = false;
						footerView.update(true);
						if (MyApp.DEVELOP) {
							Toast.makeText(getActivity(), resultsproducts.msg, Toast.LENGTH_LONG).show();
						}
					}

					isLoading=false;
				}catch(JsonSyntaxException e){
					// A parse failure releases the guard and steps page back, as the error
					// listener does, so the next scroll asks for the same page.
					isLoading=false;
					if (page > 1)
						page--;
					if(MyApp.DEVELOP)
						Toast.makeText(getActivity(), "列表解析错误", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}


			} 
		};
	} 

}
