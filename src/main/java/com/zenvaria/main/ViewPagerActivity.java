package com.zenvaria.main;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvaria.base.LemoActivity;
import com.zenvaria.util.GlideUtils;

import java.util.ArrayList;

/**
 * Full-screen pictures: one page for each URL of the "urls" extra, starting at "index".
 */
public class ViewPagerActivity extends LemoActivity {
	private ViewPager viewPager;
	private ArrayList<String> urls;

	@Override
	protected int setLayout() {
		return R.layout.activity_view_pager;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initView() {
		urls = (ArrayList<String>) getIntent().getSerializableExtra("urls");
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ViewPagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				GlideUtils.getInstance().load(ViewPagerActivity.this, urls.get(position),
						imageView, R.drawable.photoview_load);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}
}
