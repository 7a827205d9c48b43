/*
 * Builds the goods detail screen. It puts a TitleFrg with a "收藏" button in the title slot, then
 * links three tab views and a DetailViewPager both ways: tab clicks set the page, and page changes
 * set which tab is selected. DetailViewPager is a ViewPager that gives up drags starting inside
 * canMoveView, so a nested swiping view can handle its own gestures. canMoveView is set from
 * outside.
 */
package com.zenvaria.frg;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenvaria.adapter.GoodDetailFrgAdapter;
import com.zenvaria.base.LemoFragment;
import com.zenvaria.main.R;

/**
 * Content of GoodDetailActivity: the title bar with its "收藏" button, and a pager over the goods
 * page, the picture description and the specifications, with a tab for each.
 */
public class GoodDetailFrg extends LemoFragment {
	public DetailViewPager viewPager;
	private View[] tabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_good_detail, container, false);
		getChildFragmentManager().beginTransaction().replace(R.id.detail_title,
				TitleFrg.newInstance(true, "商品详情", new TitleFrg.TitieButton("收藏"))).commit();
		// Tab order must match the page order of GoodDetailFrgAdapter, since a tab's index is the
		// page it opens.
		tabs = new View[] { view.findViewById(R.id.tab_goods),
				view.findViewById(R.id.tab_desc), view.findViewById(R.id.tab_canshu) };
		viewPager = (DetailViewPager) view.findViewById(R.id.detail_pager);
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so each listener keeps its own index.
			final int page = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// With three tabs the limit is 2, so every page stays created while any one is shown.
		viewPager.setOffscreenPageLimit(tabs.length - 1);
		viewPager.setAdapter(new GoodDetailFrgAdapter(getChildFragmentManager(), tabs));
		// The initial page fires no onPageSelected, so the first tab is marked here.
		selectTab(0);
		return view;
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
	}

	/**
	 * The outer pager. A drag that starts inside canMoveView (the price chart's own pager) is left
	 * to that view.
	 */
	public static class DetailViewPager extends ViewPager {
		public View canMoveView;
		private boolean inMoveView;

		public DetailViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// The decision is made once per gesture, on ACTION_DOWN, and kept for the later events
			// of that gesture.
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				Rect rect = new Rect();
				// A null, hidden or fully clipped canMoveView never claims the touch.
				inMoveView = canMoveView != null && canMoveView.isShown()
						&& canMoveView.getGlobalVisibleRect(rect)
						&& rect.contains((int) ev.getRawX(), (int) ev.getRawY());
			}
			// For a touch that starts inside canMoveView this never intercepts, so the child gets
			// the whole gesture.
			return !inMoveView && super.onInterceptTouchEvent(ev);
		}
	}
}
