/*
 * Shows a Product's goods_attr entries as name and value rows in a ListView. The Product arrives
 * either as the "product" intent extra when the view is created or as an Otto event delivered to
 * doResult, and each call installs a new adapter over that product's list. isShow tracks whether
 * the fragment is between onResume and onPause, and both callbacks report the page to Umeng
 * analytics.
 */
package com.zenvaria.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaria.base.LemoFragment;
import com.zenvaria.bean.Product;
import com.zenvaria.main.R;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

public class CanShuFrg extends LemoFragment {
	private ListView table;
	public boolean isShow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frg_canshu, null);
		table = (ListView) view.findViewById(R.id.table);
		// With no extra the table stays empty until a Product event arrives.
		final Product product = (Product) getActivity().getIntent()
				.getSerializableExtra("product");
		if (product != null) {
			doResult(product);
		}
		return view;
	}

	/**
	 * table is set in onCreateView, so this needs the view to exist; a product whose goods_attr is
	 * null leaves the current adapter in place.
	 */
	@Subscribe
	public void doResult(final Product product) {
		if (product.goods_attr != null) {
			table.setAdapter(new BaseAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHolder viewHolder;
					if (convertView == null) {
						viewHolder = new ViewHolder();
						convertView = LayoutInflater.from(getActivity()).inflate(
								R.layout.frg_canshu_item, null);
						viewHolder.text_type = (TextView) convertView
								.findViewById(R.id.text_type);
						viewHolder.text_content = (TextView) convertView
								.findViewById(R.id.text_content);

						convertView.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) convertView.getTag();
					}

					// position maps straight to goods_attr, and getCount reads its size on each
					// call.
					Product.GoodsAttr parm = product.goods_attr.get(position);
					viewHolder.text_type.setText(parm.name);
					viewHolder.text_content.setText(parm.value);
					return convertView;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public int getCount() {
					return product.goods_attr.size();
				}
			});
		}
	}

	class ViewHolder {
		TextView text_type;
		TextView text_content;

	}
 
	@Override
	public void onResume() {
		super.onResume();
		isShow = true;
		MobclickAgent.onPageStart("CanShuFrg");
	}

	@Override
	public void onPause() {
		super.onPause();
		isShow = false;
		MobclickAgent.onPageEnd("CanShuFrg");
	}

}
