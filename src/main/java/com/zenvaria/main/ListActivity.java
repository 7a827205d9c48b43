/*
 * Shows a screen whose only setup here places a TitleFrg, created with true and the title 榜单, in
 * the fr_title container, and reports page and session time to the analytics agent.
 */
package com.zenvaria.main;

import com.zenvaria.base.LemoActivity;
import com.zenvaria.frg.TitleFrg;
import com.umeng.analytics.MobclickAgent;

public class ListActivity extends LemoActivity {
	@Override
	protected int setLayout() {
		return R.layout.activity_list;

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {

		TitleFrg titleFrg = TitleFrg.newInstance(true, "榜单");
		getSupportFragmentManager().beginTransaction().replace(R.id.fr_title, titleFrg).commit();

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ListActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ListActivity");
		MobclickAgent.onPause(this);
	}
}
