/*
 * Shows a paged list of news items fetched from the server with Volley POST requests, and asks for
 * the next page when the list is scrolled to its end. onViewCreated installs a title fragment and
 * requests page 1. getNews posts the "news" action with the current page. The listener parses the
 * JSON into Results<News>, adopts the first data list as the backing list, and appends later pages
 * to that same list. isLoading and hasMore gate the scroll listener, and tapping a row opens
 * TaoBao with that item's url.
 */
package com.zenvaria.frg;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cc.jalnevan.app.MyApp;
import cc.jalnevan.app.MyVolley;
import cc.jalnevan.beans2.ClientInfo;
import cc.jalnevan.beans2.News;
import cc.jalnevan.beans2.Results;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.MyStringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.main.R;
import com.zenvaria.main.TaoBao;
import com.zenvaria.view.NewsItemView;

import java.util.List;
import java.util.Map;

public class NewsFrg extends LemoFragment{
	
	/**
	 * 1-based page number sent as "page"; the scroll listener increments it before each load-more
	 * request.
	 */
	private int page=1;
	/**
	 * Cleared once a response carries fewer than 15 items; nothing here sets it back to true.
	 */
	private boolean hasMore=true;
	/**
	 * Starts true so the scroll listener cannot start a load before the first page has come back.
	 */
	private boolean isLoading=true;
	private ListView listview;
	private ProgressBar progressBar;
	/**
	 * Backing list read by the adapter and the click handler; stays null until the first response
	 * with non-null data.
	 */
	private List<News> list;
	MyBaseAdapter adapter;
	
	/**
	 * Last parsed response; reset to null whenever the view is rebuilt.
	 */
	Results<News> news;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frg_news, null);
		listview=(ListView) view.findViewById(R.id.list);//找到列表
		progressBar=(ProgressBar) view.findViewById(R.id.progress);
		news=null;
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions index list directly, which matches because the adapter's count is
				// list.size().
				News news=list.get(position);
				Intent intent=new Intent(getActivity(), TaoBao.class);
				intent.putExtra("url", news.url);
				intent.putExtra("title", "消息");
				startActivity(intent);
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState){
                case SCROLL_STATE_IDLE:
                    if(listview.getLastVisiblePosition()==listview.getCount()-1)//滑到最后了
                    {
                    }
                    break;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // onScroll fires on every scroll frame, so this guard keeps one page bump per
                // request. For example, first=10, visible=5, total=15 gives 15>=15, so page goes
                // from 1 to 2 and getNews runs.
                if(!isLoading && hasMore){
                    if(firstVisibleItem+visibleItemCount>=totalItemCount)//二者相等，表示当前屏幕的第一个索引到最后索引已经等于数据长度，那显示的已经最后一个数据了
                    {
                    	Log.e("StaggeredGridView", "OnLoadmoreListener");
                    	page++;
                    	getNews();
                    }
                }
            }
        });

		return view;
	}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			TitleFrg titlefrg=TitleFrg.newInstance(true, "发现");
			getChildFragmentManager().beginTransaction().replace(R.id.title, titlefrg).commit();

			
			// The request is asynchronous; the list and adapter are set up later, in the response
			// listener.
			getNews();
			super.onViewCreated(view, savedInstanceState);
		}
		
	//下载新闻内容
	private void getNews() {
		// Set before enqueuing so that scroll events arriving during the request do not enqueue
		// another one.
		isLoading=true;
		RequestQueue queue=MyVolley.getRequestQueue();
		// getParams is overridden because Volley calls it to build the POST body; page is read at
		// that point.
		MyStringRequest request=new MyStringRequest(Request.Method.POST, listener(),errorListener(), ClientInfo.build(getActivity()) ){
			@Override
    		protected Map<String, String> getParams() throws AuthFailureError {
				// Adds the page number to the base parameters for the "news" action.
				Map<String, String> map=MyVolley.getParams("news");
    			map.put("page", String.valueOf(page));
    			return map;
    		}
		};
		queue.add(request);
	}


	//请求的返回
	private Response.Listener<String> listener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Responses that arrive after the fragment has lost its activity are dropped,
				// since the Toasts and the list need it.
				if (isDetached() || getActivity()==null) {
					return;
				}
				
				try {
					news=new Gson().fromJson(response, new TypeToken<Results<News>>() {}.getType());
					// A code of 0 marks success; any other code shows the server's msg instead.
					if (news.code==0) {
						// A short page ends paging. For example, 12 items give hasMore=false,
						// while null data leaves hasMore unchanged.
						if (news.data!=null && news.data.size()<15) {
							hasMore=false;
						}
						
						// The first response with data adopts news.data as the backing list and
						// creates the adapter. Later responses append to that same list.
						if (news.data==null) {
							// 无数据
						} else if (adapter==null) {
							list=news.data;
							initList();
						} else {
							// Appends to the same list instance the adapter reads, then redraws.
							list.addAll(news.data);
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getActivity(), news.msg, Toast.LENGTH_SHORT).show();
					}
					// Reached after both a success and a non-zero code, so scrolling can trigger
					// loads again.
					isLoading=false;
					
					if (MyApp.DEVELOP) {
						Toast.makeText(getActivity(), news.nums+"", Toast.LENGTH_SHORT).show();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Errors are shown only in MyApp.DEVELOP builds.
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (MyApp.DEVELOP) {
					Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Runs once, on the first response with data, and hides the spinner only then.
	 */
	private void initList() {
		adapter=new MyBaseAdapter();
		listview.setAdapter(adapter);
		progressBar.setVisibility(View.GONE);
	}
	
	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null-safe so the list can be laid out before any data has arrived.
			return list==null? 0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsItemView newItemView;
			// The tag of each created row holds the row itself, so a recycled convertView yields
			// the same NewsItemView.
			if (convertView!=null) {
				newItemView=(NewsItemView) convertView.getTag();
			} else {
				newItemView=new NewsItemView(getActivity());
				newItemView.setTag(newItemView);
			}
			newItemView.update(list.get(position));
			return newItemView;
		}
	}

}
