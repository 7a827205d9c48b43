package com.zenvaria.main;

import com.zenvaria.base.LemoActivity;
import com.zenvaria.frg.TitleFrg;

/**
 * Detail of one goods review. The reviews are still demo rows, so the screen shows its title.
 */
public class GoodsReplyDetail extends LemoActivity {
	@Override
	protected int setLayout() {
		return R.layout.activity_list;
	}

	@Override
	protected void initView() {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fr_title, TitleFrg.newInstance(true, "评价详情")).commit();
	}
}
