/*
 * Loads filter groups for a category id taken from the activity's "cid" intent extra. It shows
 * them in an ExpandableListView where each group is a filter name and each child row pairs two of
 * the group's entries. onViewCreated hides the default group indicator and requests the "filter"
 * action. The response is parsed into the public results field, and a new MyAdapter then reads
 * results on every call to build groups and rows.
 */
package com.zenvaria.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenvaria.app.MyVolley;
import com.zenvaria.bean.ClientInfo;
import com.zenvaria.bean.Filter;
import com.zenvaria.bean.MyErrorListener;
import cc.jalnevan.beans2.Results;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.MyStringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.main.R;
import com.zenvaria.view.ClassItemView;
import com.zenvaria.view.GroupItemView;

import java.util.Map;

public class ShuaiXuanFrg extends LemoFragment {
	
	private String cid;
	private MyAdapter adapter;

	private ExpandableListView listView;
	public Results<Filter> results;
	public boolean isChange;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frg_shuaixuan, null);
		listView=(ExpandableListView) view.findViewById(R.id.list);
		// cid must be read here because getFilter, called later from onViewCreated, sends it.
		cid=this.getActivity().getIntent().getStringExtra("cid");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Removes the default expand arrow; GroupItemView receives isExpanded to show that state
		// itself.
		listView.setGroupIndicator(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				((BaseExpandableListAdapter)listView.getAdapter()).notifyDataSetChanged();
			}
		});

		getFilter();
	}
	
	//下载分类
	private void getFilter() {
		RequestQueue queue=MyVolley.getRequestQueue();
		MyStringRequest request=new MyStringRequest(Request.Method.POST, listener1(), new MyErrorListener(this.getActivity()), ClientInfo.build(getActivity()) ){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=MyVolley.getParams("filter");
				// String.valueOf sends the text "null" when the intent had no "cid" extra.
				map.put("category", String.valueOf(cid));
				return map;
			}
		};
		queue.add(request);
	}

	//请求的返回
	private Response.Listener<String> listener1() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					results=new Gson().fromJson(response, new TypeToken<Results<Filter>>() {}.getType());
					// Gson yields null for an empty body, so the null check keeps that case from
					// reaching the code test.
					if (results!=null && results.code==0) {
						adapter=new MyAdapter();
						listView.setAdapter(adapter);
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	private class MyAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ClassItemView itemView;
			if (convertView!=null) {
				itemView=(ClassItemView) convertView.getTag();
			} else {
				itemView=new ClassItemView(getActivity());
				itemView.setTag(itemView);
			}
			// each row shows two entries of the group's list
			Filter.Data data=results.data.get(groupPosition).datalist.get(childPosition*2);
			Filter.Data data2=null;
			try {
				// For an odd-sized list, the last row asks for an index one past the end; the
				// exception is caught and data2 stays null.
				data2=results.data.get(groupPosition).datalist.get(childPosition*2+1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// isSingle is passed through so the row can render the group's selection mode.
			itemView.update(data, data2, results.data.get(groupPosition).isSingle());
			return itemView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Rounds up to whole pairs: 5 entries give 3 rows, 4 give 2, and a null datalist gives
			// 0.
			return results.data.get(groupPosition).datalist==null? 0:(results.data.get(groupPosition).datalist.size()+1)/2;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// Null data yields no groups, so the adapter can be attached even when the server sent
			// no list.
			return results.data==null? 0:results.data.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupItemView itemView;
			if (convertView!=null) {
				itemView=(GroupItemView) convertView.getTag();
			} else {
				itemView=new GroupItemView(getActivity());
				itemView.setTag(itemView);
			}
			
			// isExpanded is forwarded because the group indicator was removed.
			itemView.update(results.data.get(groupPosition).name, isExpanded);
			return itemView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning false means the list does not treat child rows as selectable items.
			return false;
		}
		
	}

}
