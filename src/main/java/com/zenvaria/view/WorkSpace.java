/*
 * A ViewPager whose adapter counts the urls list, builds an ImageView for a page only when that
 * page is instantiated, and passes it with its URL to LoadImage.getImage. It removes the view
 * again on destroy. addImageView appends a URL and notifies the adapter. Each page selection
 * reports a ScrollEvent carrying the new position and the previous one, which is kept in
 * curScreen.
 */
package com.zenvaria.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yy.event.OnScrollCompleteListener;
import com.yy.event.ScrollEvent;
import com.zenvaria.util.LoadImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through big pictures, one screen each, and reports every page change as a ScrollEvent.
 */
public class WorkSpace extends ViewPager {
	private final List<String> urls = new ArrayList<String>();
	/**
	 * The last selected page; it starts at 0, the first page.
	 */
	private int curScreen;

	public WorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the ImageView itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(getContext());
				LoadImage.getImage(imageView, urls.get(position));
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void addImageView(String url) {
		urls.add(url);
		// ViewPager throws if the adapter's count changes without this notification.
		getAdapter().notifyDataSetChanged();
	}

	public void setOnScrollCompleteLinstenner(final OnScrollCompleteListener listener) {
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The event is built before curScreen is updated, so it carries the old position
				// as well as the new one.
				listener.onScrollComplete(new ScrollEvent(position, curScreen));
				curScreen = position;
			}
		});
	}
}
