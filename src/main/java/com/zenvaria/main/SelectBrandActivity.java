/*
 * Two-level brand-then-model picker built from one activity class. Without a "pid" extra it lists
 * top-level entries (parentid "0"), and tapping one starts a second instance with that entry's
 * classid and name. In that child instance, confirming a choice updates ClientInfo with the parent
 * name and the chosen item's name. It then returns result 110, which the parent's onActivityResult
 * passes on by finishing too. The list is fetched by a POST request, and the response fills the
 * brands list behind MyAdapter.
 */
package com.zenvaria.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvaria.app.MyApp;
import com.zenvaria.app.MyVolley;
import cc.jalnevan.beans2.Brand;
import com.zenvaria.bean.ClientInfo;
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
import com.zenvaria.base.LemoActivity;
import com.zenvaria.frg.TitleFrg;
import com.zenvaria.util.SIMCardInfo;

import java.util.List;
import java.util.Map;

public class SelectBrandActivity extends LemoActivity {

	/**
	 * Null in the top-level instance; set to the parent entry's classid in the child.
	 */
	private String pid;
	private ListView listView;
	private MyAdapter adapter;
	private List<Brand> brands;
	private Results<Brand> results;
	/**
	 * The parent entry's name, passed down; only the child instance uses it.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_brand);
		pid = getIntent().getStringExtra("pid");
		name = getIntent().getStringExtra("name");
		init();
		// Clicks are only possible after the first successful response has set the adapter, so
		// brands is filled by the time the listener reads it.
		getList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// No pid: top-level brand list, open its models; otherwise a model was chosen
				if(pid==null){
					Intent intent = new Intent(SelectBrandActivity.this, SelectBrandActivity.class);
					intent.putExtra("pid", brands.get(position).classid);
					intent.putExtra("name", brands.get(position).name);
					// Request code 110 is matched in onActivityResult to close this level when the
					// child confirms.
					startActivityForResult(intent, 110);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(SelectBrandActivity.this);
					builder.setTitle("提示");
					builder.setMessage("更换型号后需要重启");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ClientInfo clientInfo = ClientInfo.build(SelectBrandActivity.this);
							// Saves the parent name together with the tapped model's name;
							// position is final so the dialog callback can read it.
							clientInfo.updateClientInfo(new SIMCardInfo(getBaseContext()), name, brands.get(position).name);
							setResult(110);
							finish();
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a child that confirmed returns 110; backing out gives a different code, so this
		// level stays open for another choice.
		if(resultCode==110&&requestCode==110){
			// Passing 110 on lets any caller of this instance close in turn.
			setResult(110);
			finish();
		}
	}
	
	private void getList(){
		RequestQueue queue = MyVolley.getRequestQueue();
		MyStringRequest request = new MyStringRequest(Request.Method.POST,listener(),errorListener(),ClientInfo.build(SelectBrandActivity.this)){
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = MyVolley.getParams("sphone");
				// The top level asks for parentid "0"; a child asks for the children of its pid.
				if(pid==null){
					map.put("parentid", "0");
				}else{
					map.put("parentid", pid);
				}
				return map;
			}
		};
		queue.add(request);
	}
	
	private Response.ErrorListener errorListener(){
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are shown only in develop builds; otherwise the list simply stays
				// empty.
				if (MyApp.DEVELOP) {
					Toast.makeText(SelectBrandActivity.this, error.toString(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}
	
	private Response.Listener<String> listener(){
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					results = new Gson().fromJson(response, new TypeToken<Results<Brand>>() {}.getType());
					// Code 0 means success; any other code shows the server's msg.
					if(results.code==0){
						if(adapter==null){
							// The first response adopts results.data as the backing list itself.
							// Later responses clear that same list and copy into it, so the
							// adapter keeps its reference.
							brands = results.data;
							adapter = new MyAdapter();
							listView.setAdapter(adapter);
						}else{
							brands.clear();
							brands.addAll(results.data);
							adapter.notifyDataSetChanged();
						}
					}else{
						Toast.makeText(SelectBrandActivity.this, results.msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					Toast.makeText(SelectBrandActivity.this, "结果解析错误", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	private void init(){
		listView = (ListView) findViewById(R.id.list);
		
		TitleFrg titleFrg = TitleFrg.newInstance(true, "品牌");
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.title, titleFrg).commit();
	}
	
	private class MyAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		
		/**
		 * It reads brands directly, so it is only built once brands holds data.
		 */
		public MyAdapter() {
			inflater = LayoutInflater.from(SelectBrandActivity.this);
		}
		
		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public Object getItem(int position) {
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder =null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.text_item,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows get rounded-edge backgrounds by position. With 3 items, row 0 gets top, row 1
			// gets mid and row 2 gets bottom. A single item gets mid because getCount() > 1 is
			// false.
			if (getCount() > 1 && position == 0) {
				convertView
						.setBackgroundResource(R.drawable.beijingkuang_top_selector);
			} else if (getCount() > 1 && position == getCount() - 1) {
				convertView
						.setBackgroundResource(R.drawable.beijingkuang_bot_selector);
			} else {
				convertView
						.setBackgroundResource(R.drawable.beijingkuang_mid_selector);
			}
			// The text is set on every call, because recycled rows still show an earlier item's
			// name.
			Brand brand = (Brand) getItem(position);
			holder.name.setText(brand.name);
			return convertView;
		}
		
	}
	
	/**
	 * Caches the row's TextView in the view tag so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		TextView name;
	}
}
