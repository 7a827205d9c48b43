/*
 * Shows the home screen: a pull-to-refresh staggered product grid under a header carousel of
 * featured items, with a device-name label and a footer that marks the end of the list.
 * onViewCreated builds the grid and wires refresh and scroll loading. It then starts three loads:
 * the remote carousel list ("flash"), the first product page ("recommend", sid 0, action 1) and
 * the carousel list cached in Zhuanti2DB. Product responses go through listener1, which merges
 * pages into listProducts; isLoading and hasMore decide when scrolling may ask for more. A Timer
 * posts a message every 5 seconds to handler, which advances the carousel; onDestroy cancels it.
 */
package com.zenvaria.frg;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.jalnevan.app.MyApp;
import cc.jalnevan.app.MyVolley;
import cc.jalnevan.beans2.ClientInfo;
import cc.jalnevan.beans2.MyErrorListener;
import cc.jalnevan.beans2.Product2;
import cc.jalnevan.beans2.Results;
import cc.jalnevan.beans2.Zhuanti2;
import cc.zenvaria.data.ProductAdapter2;
import cc.zenvaria.db.Zhuanti2DB;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MyStringRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.etsy.android.grid.StaggeredGridView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView2;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.main.GoodDetailActivity;
import com.zenvaria.main.R;
import com.zenvaria.main.SearchGoodListActivity;
import com.zenvaria.main.TaoBao;
import com.zenvaria.view.FootView;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
public class MainFragment2 extends LemoFragment{
	/**
	 * Set true by updateProduct and cleared by its response or error handler; onScroll loads
	 * nothing while it is true.
	 */
	private boolean isLoading;//正在获取商品
	public boolean isTouch;
	private List<Product2> listProducts;//所有的商品
	private Results<Product2> resultsproducts;//商品列表
	private PullToRefreshStaggeredGridView2 pullgridView;
	private StaggeredGridView gridView;
	FootView footerView;
	ProductAdapter2 mAdapter;
	/**
	 * Turns false once a load-more page is short, empty or fails; nothing in this class sets it
	 * back to true, so pull-to-refresh doesn't re-enable load-more.
	 */
	private boolean hasMore=true;
	private String[] urls;
	private Results<Zhuanti2> resultsZhuanTis;//推荐专题列表
	private List<Zhuanti2> listZhuanti;//推荐专题列表	
	private ViewPager viewPager;
	private CirclePageIndicator indicator;
	private MyAdapter pageAdapter;
	/**
	 * Only one timer is kept: each place that schedules a new one cancels the old one first.
	 */
	private Timer timer;//专题定时器用到的
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frg_main2, null);
		urls=new String[30];
		// The "搜索" label given here is the same string search() compares against, so the two must
		// be changed together.
		TitleFrg titleFrg = TitleFrg.newInstance(true, getResources().getString(R.string.app_name), new TitleFrg.TitieButton("搜索", R.drawable.search_icon_navbar));
		getChildFragmentManager().beginTransaction().replace(R.id.title, titleFrg).commit();		
		return view;  
	} 
	 	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing mAdapter makes the next product response take the first-entry branch in
		// listener1, which replaces listProducts instead of merging into it.
		mAdapter = null;
	} 
	 
	/**
	 * 跳转到搜索界面
	 * @param bt
	 */
	@Subscribe
	public void search(TitleFrg.TitieButton bt){
		// Every TitieButton event reaches this subscriber; only the one whose title equals "搜索"
		// opens the search screen.
		if(bt.title.equals("搜索")){
			startActivity(new Intent(getActivity(),SearchGoodListActivity.class));
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pullgridView = (PullToRefreshStaggeredGridView2) view.findViewById(R.id.staggeredGridView);
		// Only pulling from the top refreshes; older items are loaded by the scroll listener
		// instead.
		pullgridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); 
		gridView = pullgridView.getRefreshableView();
		gridView.setAdapter(null);
		listProducts = new ArrayList<Product2>();
		View ViewZhuanti=LayoutInflater.from(getActivity()).inflate(R.layout.frg_zhuanti,null);		
		indicator = (CirclePageIndicator)ViewZhuanti.findViewById(R.id.indicator);	
		
		
		// The refresh indicator stays up until listener1 or the error handler in updateProduct
		// calls onRefreshComplete.
		pullgridView.setRefreshing();
		viewPager = (ViewPager)ViewZhuanti.findViewById(R.id.viewpager);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		// Keeps the carousel at 16:9; for example a getWidthPx of 1080 gives 1080*9/16 = 607 px
		// (integer division).
		lp.height = getWidthPx() * 9 / 16;
		
		gridView.addHeaderView(ViewZhuanti);
		TextView brand = (TextView) ViewZhuanti.findViewById(R.id.brand);
		SharedPreferences sp = getActivity().getSharedPreferences("phone", Context.MODE_PRIVATE);
		// A name saved under "name" in the "phone" preferences takes priority over the device
		// brand and model.
		String name = sp.getString("name", null);
		if (name!=null) {
			brand.setText("("+name+")");
		}else {
			brand.setText("("+Build.BRAND + "   " + Build.MODEL+")");
		}
		footerView = new FootView(getActivity());//滑动低端
		gridView.addFooterView(footerView);
		
		/**
		 * 下拉刷新
		 */
		pullgridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {		
				// With an empty list sid stays 0; otherwise the first item's sid is sent with
				// action 1.
				int sid = 0;
				if (listProducts != null && listProducts.size() > 0) {
					sid = listProducts.get(0).sid;//最新一条id
				}
				// A pull also reloads the carousel list, not only the products.
				updateZhuanti();
				updateProduct(sid, 1);	
			}
		});
		
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// onScroll fires many times per gesture; the isLoading check keeps it to one
				// pending load-more request at a time.
				if (!isLoading) {
					if (hasMore) {
						if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
							Log.e("StaggeredGridView","OnLoadmoreListener");
							int sid = 0;
							if (listProducts != null && listProducts.size() > 0) {
								// Load-more sends the last item's sid with action 2.
								sid = listProducts.get(listProducts.size() - 1).sid;//最后一条id
							}
							updateProduct(sid, 2);
						}
					}
				}
			}
		});
		updateZhuanti();
		updateProduct(0,1); //更新商品数据 
		// The cached carousel shows before the network replies. If the cache isn't empty, this
		// also creates mAdapter, so the first product response then takes the action 1 branch and
		// prepends to the empty list.
		updateLocalZhuanti();
	}
	/**
	 * 获取推荐的专题信息
	 */
	public void updateZhuanti(){
		RequestQueue queue = MyVolley.getRequestQueue();
		// POSTs with the "flash" parameters; a success response is handled by listener(), errors
		// by MyErrorListener.
		MyStringRequest req = new MyStringRequest(Request.Method.POST,listener(), new MyErrorListener(getActivity()),ClientInfo.build(getActivity())) {
			protected Map<String, String> getParams() throws AuthFailureError {
				return MyVolley.getParams("flash");
			}
		};
		queue.add(req);
	};
	/**
	 * 更新专题界面
	 */
	private Response.Listener<String> listener(){
		return new Response.Listener<String>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String arg0) {
				// Responses that arrive after the fragment lost its activity are dropped, because
				// getActivity() is needed below.
				if (MainFragment2.this.isDetached() || getActivity() == null) {
					return;
				}
				try {
					resultsZhuanTis = new Gson().fromJson(arg0,new TypeToken<Results<Zhuanti2>>() {}.getType());
					if (resultsZhuanTis != null && resultsZhuanTis.code==0) {
						// On code 0 the server list replaces listZhuanti and is saved to
						// Zhuanti2DB, which updateLocalZhuanti reads on the next start.
						listZhuanti=resultsZhuanTis.data;
						Zhuanti2DB db=Zhuanti2DB.newInstance(getActivity());
						db.add(listZhuanti);
						// The pager adapter and indicator are bound once; later loads only notify,
						// because MyAdapter reads listZhuanti each time it is asked.
						if (pageAdapter==null) {
							pageAdapter=new MyAdapter(getChildFragmentManager());
							viewPager.setAdapter(pageAdapter);
							indicator.setViewPager(viewPager);
							pageAdapter.notifyDataSetChanged();
						}else {
							pageAdapter.notifyDataSetChanged();
						}		
						if(timer !=null){
							timer.cancel();
						}					
						timer = new Timer();
						// The task runs on the Timer's thread, so it only sends a message; handler
						// does the paging on the Looper it was created with.
						timer.schedule(new TimerTask() {		
									@Override
									public void run() {
										handler.sendEmptyMessage(0);
									}
								}, 5000, 5000);				
					}else {
						// A non-zero code shows the server's msg text.
						Toast.makeText(getActivity(), resultsZhuanTis.msg, Toast.LENGTH_SHORT).show();
					}	
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		};		
	}
	
	/**
	 * 更新本地专题图片
	 */
	private void updateLocalZhuanti(){
		Zhuanti2DB db=Zhuanti2DB.newInstance(getActivity());
		listZhuanti=db.getAll();
		if (listZhuanti != null&&listZhuanti.size()>0) {
			if (pageAdapter==null) {
				pageAdapter=new MyAdapter(getChildFragmentManager());
				viewPager.setAdapter(pageAdapter);
				indicator.setViewPager(viewPager);
				pageAdapter.notifyDataSetChanged();
			}else {
				pageAdapter.notifyDataSetChanged();
			}		
			if(timer !=null){
				timer.cancel();
			}	
			// This gives the grid an adapter over the current listProducts, empty at startup, and
			// makes mAdapter non-null.
			mAdapter = new ProductAdapter2(getActivity(),listProducts);
			gridView.setAdapter(mAdapter);
			// The refresh is posted 10 ms later instead of called inline.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {				
					mAdapter.notifyDataSetChanged();
				}
			}, 10);
			timer = new Timer();
			timer.schedule(new TimerTask() {		
						@Override
						public void run() {
							handler.sendEmptyMessage(0);
						}
					}, 5000, 5000);	
		}
	}




	/*** 滑动专题图片 **/
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The carousel is found through grid child 1; when there aren't more than one header,
			// or child 1 isn't a RelativeLayout, the tick does nothing.
			if (gridView.getHeaderViewsCount()>1) {
				if (gridView.getChildAt(1) instanceof RelativeLayout) {
					// viewPager is looked up again from the on-screen header and replaces the
					// stored field.
					viewPager = (ViewPager)gridView.getChildAt(1).findViewById(R.id.viewpager);
					if (viewPager!=null) {
						// A pager without an adapter gets a new MyAdapter built over listZhuanti.
						if (viewPager.getAdapter()==null) {
							pageAdapter=new MyAdapter(getChildFragmentManager());
							viewPager.setAdapter(pageAdapter);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {					
									mAdapter.notifyDataSetChanged();
								}
							}, 10);
						}
						// This counts the adapter's pages. With 3 pages pos goes 1, 2, 0, 1, ...
						int count = viewPager.getAdapter().getCount();		
						if (pos>=count - 1) {
							pos = 0;
						}else {
							pos++;
						}
						viewPager.setCurrentItem(pos);
					}
				}
			}
			
		};
	};
	/**
	 * pos is kept apart from the pager's current item, so a manual swipe doesn't change which page
	 * the next tick shows.
	 */
	private int pos;
	/**
	 * action 1 is sent at startup with sid 0 and on pull-to-refresh with the first item's sid;
	 * action 2 is sent for load-more with the last item's sid.
	 */
	public void updateProduct(final int sid,final int action){
		// This blocks onScroll from sending more load-more requests while one is pending. A
		// response that passes the detach check, or an error, clears it.
		isLoading = true;		
		RequestQueue queue = MyVolley.getRequestQueue();
		// After the base error handling this clears isLoading and closes the refresh indicator, so
		// a failed request doesn't block later loads.
		MyStringRequest req = new MyStringRequest(Request.Method.POST,listener1(action), new MyErrorListener(getActivity()) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				isLoading = false;
				pullgridView.onRefreshComplete();
			}
		},ClientInfo.build(getActivity())) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = MyVolley.getParams("recommend");
				// Volley form parameters are strings, so both ints are sent as text.
				p.put("sid", sid+"");	
				p.put("action", action+"");
				return p;
			}
		};
		queue.add(req);
	}

	private Response.Listener<String> listener1(final int action){
		return new Response.Listener<String>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String arg0) {
				if (MainFragment2.this.isDetached() || getActivity() == null) {
					return;
				}
				try {
					// Cleared before parsing, so a JsonSyntaxException doesn't leave loading
					// blocked.
					isLoading = false;
					resultsproducts = new Gson().fromJson(arg0,new TypeToken<Results<Product2>>() {}.getType());
					pullgridView.onRefreshComplete();
					if (resultsproducts != null && resultsproducts.code == 0) {
						if(mAdapter==null){ //首次进入
							// On first entry the received list itself becomes listProducts, and
							// the adapter is built over that same list object.
							listProducts = resultsproducts.data;
							mAdapter = new ProductAdapter2(getActivity(),listProducts);
							gridView.setAdapter(mAdapter);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									mAdapter.notifyDataSetChanged();
								}
							}, 10);
						}else {	                   
							if (action==1) { //下拉刷新
								// New items go in front, in the order received; for example [5,4]
								// plus [7,6] gives [7,6,5,4].
								if (resultsproducts.data != null)
									listProducts.addAll(0, resultsproducts.data);

								// Refresh replaces the grid adapter, which returns the grid to its
								// start, instead of only notifying.
								mAdapter = new ProductAdapter2(getActivity(),listProducts);
								gridView.setAdapter(mAdapter);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {							
										mAdapter.notifyDataSetChanged();
									}
								}, 10);
							}else {						
								int s = 0;
								if (resultsproducts.data != null) {
									s = resultsproducts.data.size();
									listProducts.addAll(resultsproducts.data);
									// Pages are treated as 15 items: a page of 9 sets hasMore
									// false and the footer switches to its end state.
									if (s < 15) {
										hasMore = false;
									}
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											mAdapter.notifyDataSetChanged();
										}
									}, 10);
								}else{
									hasMore = false;
								}
								if(!hasMore){
									footerView.update(true);
								}
							}
						}
					}else{
						// The server message is shown only when MyApp.DEVELOP is set.
						if (MyApp.DEVELOP) {				
							Toast.makeText(getActivity(), resultsproducts.msg, Toast.LENGTH_LONG).show();
						}
						pullgridView.onRefreshComplete();
						// A failed load-more ends paging and marks the footer, just like an empty
						// page.
						if (action==2) {
							footerView.update(true);
							hasMore=false;
						}
					}
				} catch (JsonSyntaxException e1) {
					e1.printStackTrace();
					if (MyApp.DEVELOP) {
						Toast.makeText(getActivity(), "首页商品解析错误", Toast.LENGTH_SHORT).show();
					}
				}			
			}
		};		
	}
	
	/**
	 * One carousel page. The Zhuanti2 travels as a Parcelable argument, so it is restored when the
	 * system recreates the fragment.
	 */
	public static class ImgFrg extends Fragment{
		Zhuanti2 zhuanti;
		public static ImgFrg newInstance(Zhuanti2 zhuanTi) {
			ImgFrg frg = new ImgFrg();
			Bundle bundle = new Bundle();
			bundle.putParcelable("zhuanTi",zhuanTi);
			frg.setArguments(bundle);
			return frg;
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			zhuanti = (Zhuanti2) getArguments().getParcelable("zhuanTi");
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			RelativeLayout layout=new RelativeLayout(getActivity());
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			NetworkImageView img=new NetworkImageView(getActivity());
			// The image is loaded through Volley's shared ImageLoader, and FIT_XY stretches it to
			// fill the 16:9 page.
			img.setImageUrl(zhuanti.imgsrc, MyVolley.getImageLoader());
			layout.addView(img);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(lp);
			layout.setOnClickListener(new View.OnClickListener() {							
				@Override
				public void onClick(View v) {
					// Type 1 opens the product detail with pid and category, type 2 opens TaoBao
					// with the link and name, and any other type does nothing on tap.
					if (zhuanti.type==1) {
						Intent detail = new Intent(getActivity(), GoodDetailActivity.class);  
						detail.putExtra("id", zhuanti.pid);
						detail.putExtra("cid",zhuanti.category);
						startActivity(detail);
					}else if (zhuanti.type == 2) {
						Intent taobao = new Intent(getActivity(),TaoBao.class);
						taobao.putExtra("url", zhuanti.link);
						taobao.putExtra("title", zhuanti.name);
						startActivity(taobao); 
					}
				}
			});
			return layout;
		}
	}	

	/**
	 * Pages follow listZhuanti at the moment of each call, so callers replace that list and then
	 * call notifyDataSetChanged.
	 */
	private class MyAdapter extends FragmentPagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int arg0) {
			return ImgFrg.newInstance(listZhuanti.get(arg0));
		}
		@Override
		public int getCount() {
			return listZhuanti==null?0:listZhuanti.size();
		}
		
	}
	@Override
	public void onDestroy() {
		// Cancelling the timer stops the 5-second ticks from reaching handler after the fragment
		// is destroyed.
		if(timer !=null){
			timer.cancel();
		}
		super.onDestroy();
	}
}
