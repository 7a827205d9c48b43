package com.zenvaria.main;

import com.zenvaria.base.LemoActivity;
import com.zenvaria.view.WorkSpace;

import java.util.ArrayList;

/**
 * Full-screen pictures: one page for each URL of the "urls" extra, starting at "index".
 */
public class ViewPagerActivity extends LemoActivity {

	@Override
	protected int setLayout() {
		return R.layout.activity_view_pager;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		WorkSpace pictures = (WorkSpace) findViewById(R.id.view_pager);
		for (String url : (ArrayList<String>) getIntent().getSerializableExtra("urls")) {
			pictures.addImageView(url);
		}
		pictures.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
