/*
 * Shows one of two collection lists depending on the "mFrom" extra. "goods" gets the 想买 title and
 * CollectGoodsFragment; any other value, including a missing extra, gets 收藏 and
 * CollectionNewsFragment. Both fragments are built with mFrom, but only the chosen one is placed
 * in the container.
 */
package com.zenvaria.main;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenvaria.base.LemoActivity;
import com.zenvaria.frg.CollectGoodsFragment;
import com.zenvaria.frg.CollectionNewsFragment;
import com.zenvaria.util.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

public class MyCollectionActivity extends LemoActivity{
	private String mFrom;
	private SystemBarTintManager barTintManager;
	private FragmentManager fragmentManager;
	private CollectionNewsFragment collectionNewsFragment;
	private CollectGoodsFragment collectGoodsFragment;
	private View main;
	private TextView collect_title;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawable(new BitmapDrawable());
		mFrom = getIntent().getStringExtra("mFrom");
		fragmentManager = getSupportFragmentManager(); 
		// Both fragments are created on every onCreate, though only one is added below.
		collectionNewsFragment = new CollectionNewsFragment(mFrom);
		collectGoodsFragment = new CollectGoodsFragment(mFrom);
		// Must run before the title is set, because it assigns collect_title.
		initView();
		// Comparing from the literal side means a missing extra falls into the collection branch
		// rather than throwing.
		if ("goods".equals(mFrom)) {
			collect_title.setText("想买");
			fragmentManager.beginTransaction().replace(R.id.replace_fl, collectGoodsFragment).commit();
		} else {
			collect_title.setText("收藏");
			fragmentManager.beginTransaction().replace(R.id.replace_fl, collectionNewsFragment).commit();
		}
	}
	
	@SuppressLint("ResourceAsColor")
	public void initView() {
		main = findViewById(R.id.fl_mycollect);
		// The back control simply finishes this activity.
		findViewById(R.id.collect_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		collect_title = (TextView) findViewById(R.id.collect_title);
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_mycollect;
	}

	@Override
	protected void initData() {
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCollectionActivity");
		// Each resume and pause is reported to the analytics SDK under this page name.
		MobclickAgent.onResume(this);// 友盟统计接口
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCollectionActivity");
		MobclickAgent.onPause(this);

	}
}
