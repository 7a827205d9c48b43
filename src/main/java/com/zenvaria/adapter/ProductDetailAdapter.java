/*
 * Pages through product images, making each page a GoodDetailBaseFrg.ImgFrg that gets the full URL
 * list and its own index.
 */
package com.zenvaria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenvaria.frg.GoodDetailBaseFrg;

import java.util.ArrayList;

public class ProductDetailAdapter extends FragmentPagerAdapter {

    ArrayList<String> urls=new ArrayList<String>();

	public ProductDetailAdapter(FragmentManager fm,ArrayList<String> urls) {
		super(fm);
        this.urls=urls;
	}

	@Override
	public Fragment getItem(int position) {
		return GoodDetailBaseFrg.ImgFrg.newInstance(urls, position);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager rebuild all pages after
		// notifyDataSetChanged.
		return POSITION_NONE;
	}
}
