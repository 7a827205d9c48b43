/*
 * Shows the products saved in the local Product2DB store, using the same grid layout as the online
 * list. It has no paging and no pull-to-refresh. The rows are read once when the view is created,
 * in reverse of the order getAll returns, and handed to ProductAdapter2. Taps therefore open the
 * same buy link or detail screen as online cells.
 */
package com.zenvaria.frg;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.jalnevan.beans2.Product2;
import cc.zenvaria.data.ProductAdapter2;
import cc.zenvaria.db.Product2DB;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView2;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.main.R;

import java.util.Collections;
import java.util.List;

public class LocalGoodListFrg  extends LemoFragment{
	StaggeredGridView gridView;
	PullToRefreshStaggeredGridView2 pullgridView;
	View progress;
	private	int page = 1;
	private	int COUNT = 10;
	private List<Product2> list;
	ProductAdapter2 mAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_good_list2, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		pullgridView = (PullToRefreshStaggeredGridView2) view.findViewById(R.id.staggeredGridView);
		gridView = pullgridView.getRefreshableView();
		progress= view.findViewById(R.id.progress);
		// Pull-to-refresh is off and the spinner hidden at once, since the rows are read
		// synchronously below.
		pullgridView.setMode(PullToRefreshBase.Mode.DISABLED);
		progress.setVisibility(View.GONE);
		TextView t = new TextView(getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		t.setLayoutParams(lp);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(0xff545959);
		t.setTextSize(16);
		t.setText("啊哦，没有找到相关信息");
		// The grid shows this text when the stored list is empty.
		pullgridView.setEmptyView(t);
		LayoutInflater	inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer_item = inflater.inflate(R.layout.layout_loading_footer, null);
		list = Product2DB.newInstance(getActivity()).getAll();
		// The returned list is reversed in place before the adapter sees it. Later database
		// changes are not shown until the view is built again.
		Collections.reverse(list);
		mAdapter = new ProductAdapter2(getActivity(), list);
		gridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
}
