/*
 * Robolectric tests of the goods detail's shop price rows and its price-history chart pager. Each
 * test opens a product through open(goodsId) and reads the price ListView's rows by position. Buy
 * tests tap a row's button and read the next started Intent. Calling install between two taps
 * moves that Intent from a WebActivity page to a shop app's URI scheme. Chart tests wait for the
 * pager's adapter, then check the parameters the stub server last got at /goods/compare and the
 * day count of each chart page, read left to right.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The goods detail's shop price list (MyGuideAdapter) and the price-history chart. */
public class GoodDetailPricesTest extends GoodDetailTestBase {

	/**
	 * getChildAt counts laid-out child views, so i is a row on screen, and the result is null when
	 * that row is not laid out.
	 */
	private static View row(GoodDetailActivity a, int i) {
		return ((ListView) a.findViewById(R.id.price_listview)).getChildAt(i);
	}

	/**
	 * Fails with a ClassCastException if the id is not a TextView, or a NullPointerException if
	 * the row lacks it.
	 */
	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Registers the package with Robolectric's shadow package manager so the app sees it as
	 * installed; the buy tests call this between two taps to switch the target from the web page
	 * to the app.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The number of days on each chart page, left to right. */
	private static List<Integer> chartPages(ViewPager pager) {
		// A ViewPager's child order need not match page order, so children are collected and then
		// sorted by their left edge.
		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages.add(pager.getChildAt(i));
		}
		pages.sort((x, y) -> Integer.compare(x.getLeft(), y.getLeft()));
		List<Integer> days = new ArrayList<Integer>();
		for (View page : pages) {
			// The x-value count of each page's chart data is its number of days, so "[6, 10]" is
			// an older 6-day page left of the newest 10-day page.
			days.add(((LineChart) page.findViewById(R.id.mchart)).getData().getXVals().size());
		}
		return days;
	}

	private ViewPager chartLoaded(GoodDetailActivity a) throws Exception {
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager_chartline);
		// Both must hold: a hidden pager, or one without an adapter, has no pages to read yet.
		waitUntil("the chart", () -> pager.isShown() && pager.getAdapter() != null);
		return pager;
	}

	@Test
	public void shopRowsShowPricesAndBuyOpensTheShopAppOrThePage() throws Exception {
		GoodDetailActivity a = open(1);

		// Product 1 has two shops in the stub data: row 0 is 1号店 and row 1 is 京东.
		assertEquals(2, ((ListView) a.findViewById(R.id.price_listview)).getCount());
		assertEquals("1号店", rowText(row(a, 0), R.id.tv_name));
		assertEquals("￥29", rowText(row(a, 0), R.id.tv_price));
		assertEquals("京东", rowText(row(a, 1), R.id.tv_name));
		assertEquals("￥30.4", rowText(row(a, 1), R.id.tv_price));
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.price_down).getVisibility());
		assertEquals(R.drawable.icon_goods_jd2, shadowOf(((android.widget.ImageView) row(a, 1)
				.findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId());

		// Without the jd app installed, buy opens WebActivity on the shop page, with the goods id
		// and the shop's item id in the url.
		row(a, 1).findViewById(R.id.btn_buy).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("/page/shop/jd.html?goods_id=1&id=100011"));

		// getNextStartedActivity consumes each Intent, so this second tap is checked on its own;
		// with the package present it must send ACTION_VIEW to the app scheme with skuId in the
		// JSON.
		install("com.jingdong.app.mall");
		row(a, 1).findViewById(R.id.btn_buy).performClick();
		Intent jd = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, jd.getAction());
		assertTrue(jd.getDataString(), jd.getDataString().startsWith("openapp.jdmobile://virtual"));
		assertTrue(jd.getDataString(), jd.getDataString().contains("\"skuId\":\"100011\""));
	}

	@Test
	public void aShopWhosePriceRoseHasNoDropMarkAndYhdOpensThePageAsYhd() throws Exception {
		GoodDetailActivity a = open(2);

		// The row whose price rose keeps its drop mark INVISIBLE rather than GONE, so the row
		// layout stays the same.
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.price_down).getVisibility());
		assertEquals("国美", rowText(row(a, 1), R.id.tv_name));
		assertEquals(View.INVISIBLE, row(a, 1).findViewById(R.id.price_down).getVisibility());

		row(a, 0).findViewById(R.id.btn_buy).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// The 1号店 row opens the page with the "yhd" extra set to true.
		assertTrue(page.getBooleanExtra("yhd", false));
	}

	@Test
	public void tmallWithoutTheTmallAppOpensTaobao() throws Exception {
		GoodDetailActivity a = open(3);
		// Only the taobao package is installed, so the tmall row must fall back to taobao's detail
		// scheme with the same item id.
		install("com.taobao.taobao");

		row(a, 0).findViewById(R.id.btn_buy).performClick();
		Intent taobao = shadowOf(a).getNextStartedActivity();
		assertEquals("taobao://h5.m.taobao.com/awp/core/detail.htm?id=100030", taobao.getDataString());
	}

	@Test
	public void chartShowsAShopsPricesOlderOnesOnTheLeftAndAnotherShopOnTap() throws Exception {
		final GoodDetailActivity a = open(1);
		final ViewPager pager = chartLoaded(a);
		// The first compare request asks for the first row's shop ("yhd") with endtime "0" for the
		// newest prices, giving one 10-day page.
		assertEquals("1001", server.lastParams("/goods/compare").get("goods_commonid"));
		assertEquals("yhd", server.lastParams("/goods/compare").get("shop"));
		assertEquals("0", server.lastParams("/goods/compare").get("endtime"));
		assertEquals("[10]", chartPages(pager).toString());

		// moveleft asks for older prices with a non-zero endtime; the 6-day page is inserted on
		// the left and becomes current item 0.
		a.findViewById(R.id.moveleft).performClick();
		waitUntil("older prices", () -> pager.getAdapter().getCount() == 2);
		assertNotEquals("0", server.lastParams("/goods/compare").get("endtime"));
		assertEquals("[6, 10]", chartPages(pager).toString());
		assertEquals(0, pager.getCurrentItem());

		a.findViewById(R.id.chart_close).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.fl_chart).getVisibility());
		ListView shops = (ListView) a.findViewById(R.id.price_listview);
		// performItemClick takes the row view, its position and its id; tapping the jd row must
		// reopen the closed chart.
		shops.performItemClick(row(a, 1), 1, 1);
		assertTrue(a.findViewById(R.id.fl_chart).isShown());
		assertTrue(a.findViewById(R.id.gd_base_re).isShown());
		// Both conditions are needed, because the request may have gone while the pager still
		// holds the yhd pages; the new shop starts again from one newest page.
		waitUntil("the jd prices", () -> "jd".equals(server.lastParams("/goods/compare").get("shop"))
				&& pager.getAdapter().getCount() == 1);
		assertEquals("0", server.lastParams("/goods/compare").get("endtime"));
		assertEquals("[10]", chartPages(pager).toString());
	}

	@Test
	public void noOlderPricesLeaveTheChartAsItWas() throws Exception {
		final GoodDetailActivity a = open(1);
		final ViewPager pager = chartLoaded(a);
		a.findViewById(R.id.moveleft).performClick();
		waitUntil("older prices", () -> pager.getAdapter().getCount() == 2);
		final String end = server.lastParams("/goods/compare").get("endtime");

		// This second moveleft gets no older prices. Waiting for a changed endtime shows the
		// request went out, and the idle gives its answer time to be handled before checking that
		// both pages are still there.
		a.findViewById(R.id.moveleft).performClick();
		waitUntil("the next request", () -> !end.equals(server.lastParams("/goods/compare").get("endtime")));
		idle(500);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("[6, 10]", chartPages(pager).toString());
	}
}
