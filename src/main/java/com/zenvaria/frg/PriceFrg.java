/*
 * Shows purchase offers for one product. The Product2 comes either from the hosting activity's
 * "product" intent extra or from an Otto event delivered to doResult, and the fragment then posts
 * the "goods" action with that product's category and pid. The response is parsed into
 * Results<Goods2>, run through Goods2.jisuan with the product's price, stored in list and shown
 * through a new adapter. Because list is a field, a rebuilt view reuses it without another
 * request. Tapping a row opens TaoBao with the item's buy_add address.
 */
package com.zenvaria.frg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cc.jalnevan.app.MyVolley;
import cc.jalnevan.beans2.ClientInfo;
import cc.jalnevan.beans2.Goods2;
import cc.jalnevan.beans2.MyErrorListener;
import cc.jalnevan.beans2.Product2;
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
import com.zenvaria.main.TaoBao;
import com.zenvaria.view.BuyItemView;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

public class PriceFrg extends LemoFragment {

	private ListView listview;
	private ProgressBar progressBar;
	
	/**
	 * Set by doResult; getParams and the price conversion both read it later.
	 */
	Product2 product;
	
	Results<Goods2> results;
	/**
	 * Null until the first successful response; each later success replaces it.
	 */
	private List<Goods2> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frg_price, null);
		listview=(ListView) view.findViewById(R.id.list);
		progressBar=(ProgressBar) view.findViewById(R.id.progress);
		// A view rebuilt after data has arrived shows the stored list at once.
		if (list!=null) {
			initList();
		} else {
			// This local shadows the field; doResult copies it into the field.
			Product2 product=(Product2) getActivity().getIntent().getSerializableExtra("product");
			if (product!=null) {
				doResult(product);
			}
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Goods2 good=list.get(position);
				Intent intent=new Intent(getActivity(), TaoBao.class);
				intent.putExtra("url", good.buy_add);
				startActivity(intent);
			}
		});
		
		return view;
	}
	
	@Subscribe
    public void doResult(Product2 product) {
		this.product = product;
		getGoods();
	}
	
	private void initList() {
		listview.setAdapter(new MyBaseAdapter());
		progressBar.setVisibility(View.GONE);
	}
	
	private class MyBaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Not null-checked, because initList is called only after list has been assigned.
			return list.size();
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
			BuyItemView buyItemView;
			if (convertView!=null) {
				buyItemView=(BuyItemView) convertView.getTag();
			} else {
				buyItemView=new BuyItemView(getActivity());
				buyItemView.setTag(buyItemView);
			}
			buyItemView.update(list.get(position));
			return buyItemView;
		}
	}

	//下载内容
	private void getGoods() {
		RequestQueue queue=MyVolley.getRequestQueue();
		MyStringRequest request=new MyStringRequest(Request.Method.POST, listener(),new MyErrorListener(getActivity()), ClientInfo.build(getActivity()) ){
			@Override
    		protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=MyVolley.getParams("goods");
    			// The category goes as sent, and pid is converted to text.
    			map.put("category", product.category);
    			map.put("pid", String.valueOf(product.pid));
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
				// A response that arrives after the fragment has left its activity is dropped.
				if (getActivity() == null)
					return;
				// The spinner is hidden before parsing, so it also disappears when the server
				// returns a non-zero code.
				progressBar.setVisibility(View.GONE);
				try {
					results=new Gson().fromJson(response, new TypeToken<Results<Goods2>>() {}.getType());
					if (results.code==0) {
						List<Goods2> datas=results.data;
						// The price string is parsed to a double and passed with the raw data to
						// Goods2.jisuan, whose result becomes the list.
						list=Goods2.jisuan(datas, Double.parseDouble(product.price));
						// A new adapter is attached on every successful response, replacing any
						// earlier one.
						initList();
					} else {
						Toast.makeText(getActivity(), results.msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
}
