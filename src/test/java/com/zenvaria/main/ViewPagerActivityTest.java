/*
 * Opens the full-screen picture viewer from three places and checks the URL list and start index
 * each one passes. A product picture opens all three product pictures. A description picture opens
 * the two description pictures. The web page's script bridge opens its own list. tagged finds a
 * clickable picture by its id and tag, because several views share an id.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenvaria.frg.DescFrg;
import com.zenvaria.view.WorkSpace;

import org.junit.Test;

import java.util.List;

/** Full-screen pictures, opened from a product picture, a description picture and a web page. */
public class ViewPagerActivityTest extends GoodDetailTestBase {

	/** The view with that id whose tag is tag, under root. */
	private static View tagged(View root, int id, Object tag) {
		// Depth-first, parent before children: the first match in that order is returned, and null
		// means none.
		if (root.getId() == id && tag.equals(root.getTag())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = tagged(((ViewGroup) root).getChildAt(i), id, tag);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static WorkSpace pictures(Activity viewer) {
		return (WorkSpace) viewer.findViewById(R.id.view_pager);
	}

	@Test
	public void productPictureOpensAllPicturesAtThatOne() throws Exception {
		GoodDetailActivity a = open(1);

		// Tag 1 is the second of the three product pictures, so the viewer must open at index 1.
		tagged(a.findViewById(R.id.myviewpager), R.id.product_image, 1).performClick();
		Activity viewer = follow(a, ViewPagerActivity.class);

		List<String> urls = viewer.getIntent().getStringArrayListExtra("urls");
		assertEquals(3, urls.size());
		assertTrue(urls.get(1), urls.get(1).endsWith("/img/goods_1_b.png"));
		assertEquals(3, pictures(viewer).getAdapter().getCount());
		assertEquals(1, pictures(viewer).getCurrentItem());
	}

	@Test
	public void descriptionPictureOpensTheDescriptionPictures() throws Exception {
		GoodDetailActivity a = open(1);

		// Description pictures carry no id, only their position as tag, so NO_ID is matched with
		// tag 1.
		tagged(page(a, DescFrg.class).getView(), View.NO_ID, 1).performClick();
		Activity viewer = follow(a, ViewPagerActivity.class);

		List<String> urls = viewer.getIntent().getStringArrayListExtra("urls");
		assertEquals(2, urls.size());
		assertTrue(urls.get(1), urls.get(1).endsWith("/img/desc_1_2.png"));
		assertEquals(1, pictures(viewer).getCurrentItem());
	}

	@Test
	public void webPageOpensItsPicturesAndAnIndexPastTheEndShowsTheLast() throws Exception {
		Intent intent = new Intent(app, WebActivity.class);
		intent.putExtra("url", server.baseUrl() + "/page/article/1.html");
		intent.putExtra("title", "购物指南");   // a guide page, as the goods list opens it
		WebActivity web = start(WebActivity.class, intent);
		// The page's script bridge is the object registered under the name "android" on the
		// WebView, which is the first child of ll_web.
		Object page = shadowOf((WebView) ((ViewGroup) web.findViewById(R.id.ll_web)).getChildAt(0)).getJavascriptInterface("android");

		((WebActivity.Scripte) page).openImages("[\"http://x/a.png\",\"http://x/b.png\"]", 1);
		Activity viewer = follow(web, ViewPagerActivity.class);
		assertEquals(2, pictures(viewer).getAdapter().getCount());
		assertEquals(1, pictures(viewer).getCurrentItem());

		((WebActivity.Scripte) page).openImages("[\"http://x/a.png\",\"http://x/b.png\"]", 5);
		// With two pictures, index 5 is clamped to 1, the last one.
		assertEquals(1, shadowOf(web).getNextStartedActivity().getIntExtra("index", -1));
	}
}
