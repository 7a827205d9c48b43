/*
 * Shows a Product's goods_body in a DescView, taken from the activity intent's "product" extra
 * when the view is created and again whenever doResult receives a Product through an Otto
 * @Subscribe method. isShow is true between onResume and onPause.
 */
package com.zenvaria.frg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvaria.base.LemoFragment;
import com.zenvaria.bean.Product;
import com.zenvaria.main.R;
import com.zenvaria.view.DescView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

public class DescFrg extends LemoFragment {
	private DescView descTextView;
	public boolean isShow;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_desc, null);
		descTextView = (DescView) view.findViewById(R.id.desc);
		Product product = (Product) getActivity().getIntent().getSerializableExtra("product");
		if (product != null) {
			doResult(product);
		}
		return view;
	}

	/**
	 * Called directly from onCreateView and as a bus subscriber; descTextView must already be set,
	 * so it works only after onCreateView.
	 */
	@Subscribe
	public void doResult(Product single) {
		descTextView.init(single.goods_body, true);
	}

	public void onResume() {
		super.onResume();
		isShow = true;
		MobclickAgent.onPageStart("DescFrg");
	}

	public void onPause() {
		super.onPause();
		isShow = false;
		MobclickAgent.onPageEnd("DescFrg");
	}

}
