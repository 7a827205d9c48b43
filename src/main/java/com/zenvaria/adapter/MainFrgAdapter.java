/*
 * Pages one image fragment per BannerBean, built with MainFragment.ImgFrg.newInstance, and shows
 * no pages for a null list.
 */
package com.zenvaria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenvaria.bean.BannerBean;
import com.zenvaria.frg.MainFragment;

import java.util.List;

public class MainFrgAdapter extends FragmentPagerAdapter {
	List<BannerBean> beans;

	public MainFrgAdapter(FragmentManager fm, List<BannerBean> list) {
		super(fm);
		beans = list;
	}

	@Override
	public Fragment getItem(int position) {
		return MainFragment.ImgFrg.newInstance(beans.get(position));
	}

	@Override
	public int getCount() {
		return beans == null ? 0 : beans.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every current page as gone, so notifyDataSetChanged makes the pager
		// instantiate all pages again.
		return POSITION_NONE;
	}
}
