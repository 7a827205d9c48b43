/*
 * Pages the goods detail screen through three fragment kinds, while the page count comes only from
 * the length of the views array.
 */
package com.zenvaria.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.zenvaria.base.LemoFragment;
import com.zenvaria.frg.CanShuFrg;
import com.zenvaria.frg.DescFrg;
import com.zenvaria.frg.GoodDetailBaseFrg;

public class GoodDetailFrgAdapter extends FragmentPagerAdapter {
	private View[] views;

	public GoodDetailFrgAdapter(FragmentManager fm, View[] views) {
		super(fm);
		this.views = views;
	}

	@Override
	public Fragment getItem(int position) {
		LemoFragment instance;
		// Each call builds a new fragment; positions past 2 fall back to DescFrg, so a views array
		// longer than three repeats that page.
		switch (position) {
		case 0:
			instance = new GoodDetailBaseFrg();
			break;
		case 1:
			instance = new DescFrg();
			break;
		case 2:
			instance = new CanShuFrg();
			break;
		default:
			instance = new DescFrg();
			break;
		}
		return instance;
	}

	@Override
	public int getCount() {
		return views.length;
	}
}
