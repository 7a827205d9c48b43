/*
 * Robolectric tests of a category's goods list: four sort tabs in a pager, a filter strip whose
 * popup lists values per group, and a shopping guide banner. Each test starts the activity with
 * the extras FenLeiAdapter passes, then polls Callables until every tab's grid holds the expected
 * number of goods. The tests check the parameters the stub server last got at /goods/index or
 * /search/filter. Tab fragments are found by their "pos" argument among the child fragments of the
 * fragment in R.id.content. The swipe, tapStrip and touch helpers feed raw MotionEvent sequences
 * to the activity, the strip and the popup items.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvaria.JobTestBase;
import com.zenvaria.adapter.GoodsAdapter;
import com.zenvaria.frg.GoodListFrg;
import com.zenvaria.pulltorefresh.PullToRefreshScrollView;
import com.zenvaria.util.DimenTool;
import com.zenvaria.view.FenleiShaiXuanLayout;
import com.zenvaria.view.HorizontalListView;
import com.zenvaria.view.MoveGridLayout;
import com.zenvaria.view.MyVPager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Jobs 11, 12 and 13: a category's goods, sorted, filtered, and its shopping guide. */
public class GoodListActivityTest extends JobTestBase {

	/**
	 * Text colour of a strip name whose group has a picked value; names with no pick are
	 * 0xFF333333.
	 */
	private static final int RED = 0xFFF61A1A;

	/** As FenLeiAdapter starts it for the first category of the stub server. */
	private GoodListActivity open(boolean withGuide) {
		Intent intent = new Intent(app, GoodListActivity.class);
		intent.putExtra("cid", "1");
		intent.putExtra("filter", "1");
		intent.putExtra("name", "手机壳");
		// The guide extras go in only when withGuide is set; without them the guide row is GONE.
		if (withGuide) {
			intent.putExtra("guide_url", server.baseUrl() + "/page/article/15.html");
			intent.putExtra("guide_share_url", server.baseUrl() + "/page/article/15.html?from=share");
			intent.putExtra("guide_share_title", "手机壳选购指南");
		}
		intent.putExtra("article_class", "4");
		return start(GoodListActivity.class, intent);
	}

	@Test
	public void goodsSortedByTabPagedAndHeaderSlidesAway() throws Exception {
		final GoodListActivity a = open(true);
		assertTrue(visibleTexts(a.findViewById(R.id.rel_title)).contains("手机壳"));
		// counts returns a Callable that waitUntil polls, here requiring 10 goods in each of the
		// four tabs.
		waitUntil("four tabs", counts(a, 10, 10, 10, 10));
		Map<String, String> p = server.lastParams("/goods/index");
		assertEquals("1", p.get("gc_id"));
		assertEquals("20", p.get("size"));
		assertEquals("1", p.get("page"));
		assertEquals(View.VISIBLE, pull(a, 0).findViewById(R.id.tv_nomore).getVisibility());

		// The first price tap goes to tab 3, sorted low to high. The second goes to tab 1, sorted
		// high to low, which is checked by reversing the list and testing it ascending.
		a.findViewById(R.id.l_price).performClick();
		assertEquals(3, pager(a).getCurrentItem());
		assertTrue(ascending(prices(a, 3)));
		a.findViewById(R.id.l_price).performClick();
		assertEquals(1, pager(a).getCurrentItem());
		List<Double> high = prices(a, 1);
		java.util.Collections.reverse(high);
		assertTrue(ascending(high));

		a.findViewById(R.id.g_new).performClick();
		assertEquals(2, pager(a).getCurrentItem());
		// Pulling up on tab 2 asks page 2 with sort 4, the same category and the page size 20.
		GoodsSearchActivityTest.pullUp(pull(a, 2));
		waitUntil("page 2 asked", () -> "2".equals(server.lastParams("/goods/index").get("page")));
		p = server.lastParams("/goods/index");
		assertEquals("4", p.get("sort"));
		assertEquals("1", p.get("gc_id"));
		assertEquals("20", p.get("size"));
		// A scrollY back at 0 means the pull's footer has slid away and the request is finished.
		waitUntil("pull done", () -> pull(a, 2).getScrollY() == 0);
		assertEquals(10, grid(a, 2).getAdapter().getCount());
		assertEquals(View.GONE, tab(a, 2).getView().findViewById(R.id.iv_null).getVisibility());

		a.findViewById(R.id.g_handpick).performClick();
		View header = a.findViewById(R.id.rel_title);
		// Tab 0's list is scrolled down first. A finger moving up (400 to 300) then slides the
		// header up by 87 dp and hides the tabs; a finger moving down (200 to 300) brings both
		// back. Each idle lets the animation finish.
		pull(a, 0).getRefreshableView().scrollTo(0, 200);
		swipe(a, 400, 300);
		idle(400);
		assertEquals(-DimenTool.dip2px(a, 87), ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.g_tabs).getVisibility());
		swipe(a, 200, 300);
		idle(400);
		assertEquals(0, ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);
		assertEquals(View.VISIBLE, a.findViewById(R.id.g_tabs).getVisibility());
	}

	@Test
	public void pickedFilterValueReloadsEveryTabAndPopupCloses() throws Exception {
		final GoodListActivity a = open(true);
		// Waits until the strip has its three group names and every tab is loaded, so the filter
		// requests and the goods requests have both been answered.
		waitUntil("filter strip and tabs", () -> strip(a).getChildCount() == 3 && counts(a, 10, 10, 10, 10).call());
		assertEquals("1", server.lastParams("/search/filter").get("type_id"));
		assertEquals("[品牌, 颜色, 材质]", stripNames(a).toString());
		// The height with the popup closed, so it can be checked to return to the same value after
		// a pick.
		int closedHeight = stripTab(a, 2).getLayoutParams().height;

		// Tapping the third group shows its popup and the ll_bg background. Picking TPU reloads
		// every tab from page 1 with attr 112, closes the popup and marks that name red while the
		// others stay grey.
		tapStrip(a, 2);
		assertTrue(popup(a).isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bg).getVisibility());
		assertEquals("[硅胶, TPU, 皮革]", grid(popup(a)).getItems().toString());
		touch(item(popup(a), "TPU"));
		waitUntil("filtered tabs", counts(a, 5, 5, 5, 5));
		Map<String, String> p = server.lastParams("/goods/index");
		assertEquals("112", p.get("attr"));
		assertEquals("1", p.get("page"));
		assertFalse(popup(a).isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.ll_bg).getVisibility());
		assertEquals(RED, stripTab(a, 2).getCurrentTextColor());
		assertEquals(closedHeight, stripTab(a, 2).getLayoutParams().height);
		assertEquals(0xFF333333, stripTab(a, 0).getCurrentTextColor());

		// The popup also closes on a second tap of the same name, on a tap of the background, or
		// on a tap of the title.
		tapStrip(a, 0);
		assertTrue(popup(a).isShowing());
		tapStrip(a, 0);
		assertFalse(popup(a).isShowing());
		tapStrip(a, 1);
		a.findViewById(R.id.ll_bg).performClick();
		assertFalse(popup(a).isShowing());
		tapStrip(a, 1);
		a.findViewById(R.id.goods_title).performClick();
		assertFalse(popup(a).isShowing());
	}

	@Test
	public void groupsCombineNoMatchShowsEmptyMarkAndUnpickingDropsTheValue() throws Exception {
		final GoodListActivity a = open(true);
		waitUntil("filter strip and tabs", () -> strip(a).getChildCount() == 3 && counts(a, 10, 10, 10, 10).call());
		tapStrip(a, 0);
		touch(item(popup(a), "酷壳"));
		waitUntil("one brand", counts(a, 4, 4, 4, 4));
		assertEquals("1", server.lastParams("/goods/index").get("brand"));
		assertEquals(RED, stripTab(a, 0).getCurrentTextColor());

		// Groups combine: brand 1 and attr 113 together match no goods, so every tab shows its
		// empty mark.
		tapStrip(a, 2);
		touch(item(popup(a), "皮革"));
		waitUntil("empty marks", () -> {
			for (int pos = 0; pos < 4; pos++) {
				if (!tab(a, pos).getView().findViewById(R.id.iv_null).isShown()) {
					return false;
				}
			}
			return true;
		});
		assertEquals("1", server.lastParams("/goods/index").get("brand"));
		assertEquals("113", server.lastParams("/goods/index").get("attr"));

		// Tapping the picked brand again unpicks it, so the brand parameter is dropped and only
		// leather (2 goods) stays, still marked red.
		tapStrip(a, 0);
		touch(item(popup(a), "酷壳"));
		waitUntil("leather only", counts(a, 2, 2, 2, 2));
		assertFalse(server.lastParams("/goods/index").containsKey("brand"));
		assertEquals(0xFF333333, stripTab(a, 0).getCurrentTextColor());
		assertEquals(RED, stripTab(a, 2).getCurrentTextColor());
	}

	@Test
	public void unpickingOneColourKeepsTheOtherPickedAndItsTabMarked() throws Exception {
		final GoodListActivity a = open(true);
		waitUntil("filter strip and tabs", () -> strip(a).getChildCount() == 3 && counts(a, 10, 10, 10, 10).call());
		// Two colours are picked and then the first is unpicked, so only 102 is sent and the tab
		// stays red; unpicking the last drops attr and turns the name grey.
		tapStrip(a, 1);
		touch(item(popup(a), "蓝色"));
		tapStrip(a, 1);
		touch(item(popup(a), "透明"));
		tapStrip(a, 1);
		touch(item(popup(a), "蓝色"));
		waitUntil("clear only", () -> "102".equals(server.lastParams("/goods/index").get("attr")));
		assertEquals(RED, stripTab(a, 1).getCurrentTextColor());
		tapStrip(a, 1);
		touch(item(popup(a), "透明"));
		waitUntil("no colour", () -> !server.lastParams("/goods/index").containsKey("attr"));
		assertEquals(0xFF333333, stripTab(a, 1).getCurrentTextColor());
	}

	@Test
	public void shoppingGuideOpensTheGuidePageAndLosesItsNewMark() throws Exception {
		GoodListActivity a = open(true);
		// The guide row shows with its new mark. A tap hides the mark and starts WebActivity with
		// the url, share url, share title and article class taken from the extras.
		assertEquals(View.VISIBLE, a.findViewById(R.id.guide_re).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.guile_new).getVisibility());
		a.findViewById(R.id.guild_info).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.guile_new).getVisibility());
		Intent web = shadowOf(a).peekNextStartedActivity();
		assertEquals(server.baseUrl() + "/page/article/15.html", web.getStringExtra("url"));
		assertEquals(server.baseUrl() + "/page/article/15.html?from=share", web.getStringExtra("share_url"));
		assertEquals("手机壳选购指南", web.getStringExtra("share_title"));
		assertEquals("4", web.getStringExtra("article_class"));
		WebActivity page = follow(a, WebActivity.class);
		assertTrue(visibleTexts(page.getWindow().getDecorView()).contains("购物指南"));

		// A second activity keeps the mark hidden, so the seen state outlives the first activity.
		GoodListActivity again = open(true);
		assertEquals(View.GONE, again.findViewById(R.id.guile_new).getVisibility());
		GoodListActivity noGuide = open(false);
		assertEquals(View.GONE, noGuide.findViewById(R.id.guide_re).getVisibility());
	}

	@Test
	public void aPullThatFailsOrGetsNoListAsksForTheSamePageNextTime() throws Exception {
		final GoodListActivity a = open(false);
		waitUntil("four tabs", counts(a, 10, 10, 10, 10));
		// answerOnce replaces one /goods/index answer, first with null and then with an HTML page.
		// Neither pull yields a list, so the third pull must still ask page 2.
		answerOnce("/goods/index", null);
		GoodsSearchActivityTest.pullUp(pull(a, 0));
		waitUntil("pull done", () -> pull(a, 0).getScrollY() == 0);
		answerOnce("/goods/index", "<html>busy</html>");
		GoodsSearchActivityTest.pullUp(pull(a, 0));
		waitUntil("pull done", () -> pull(a, 0).getScrollY() == 0);
		GoodsSearchActivityTest.pullUp(pull(a, 0));
		waitUntil("page 2 asked", () -> "2".equals(server.lastParams("/goods/index").get("page")));
	}

	// ------------------------------------------------------------------ goods tabs

	private static MyVPager pager(Activity a) {
		return (MyVPager) a.findViewById(R.id.pager);
	}

	private static GoodListFrg tab(GoodListActivity a, int pos) {
		// Returns null when the tab's fragment is not created yet, so callers that poll can retry.
		Fragment base = a.getSupportFragmentManager().findFragmentById(R.id.content);
		for (Fragment f : base.getChildFragmentManager().getFragments()) {
			if (f instanceof GoodListFrg && f.getArguments().getInt("pos") == pos) {
				return (GoodListFrg) f;
			}
		}
		return null;
	}

	private static GridView grid(GoodListActivity a, int pos) {
		GoodListFrg f = tab(a, pos);
		// Null while the tab or its view is missing, which counts treats as not ready yet.
		return f == null || f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.myGridView);
	}

	private static PullToRefreshScrollView pull(GoodListActivity a, int pos) {
		// The view with id staggeredGridView is the PullToRefreshScrollView that holds the tab's
		// grid.
		return (PullToRefreshScrollView) tab(a, pos).getView().findViewById(R.id.staggeredGridView);
	}

	/** Every tab shows its list with these numbers of goods. */
	private static Callable<Boolean> counts(final GoodListActivity a, final int... counts) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The length of counts decides how many tabs are checked. Each needs a grid with
				// an adapter holding exactly that many goods, and its pull view VISIBLE.
				for (int pos = 0; pos < counts.length; pos++) {
					GridView g = grid(a, pos);
					if (g == null || g.getAdapter() == null || g.getAdapter().getCount() != counts[pos]
							|| pull(a, pos).getVisibility() != View.VISIBLE) {
						return false;
					}
				}
				return true;
			}
		};
	}

	private static List<Double> prices(GoodListActivity a, int pos) {
		GoodsAdapter adapter = (GoodsAdapter) grid(a, pos).getAdapter();
		List<Double> out = new ArrayList<Double>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(adapter.getItem(i).getGoods_price());
		}
		return out;
	}

	private static boolean ascending(List<Double> list) {
		// Shared with the search test: true only for non-decreasing lists of two or more prices.
		return GoodsSearchActivityTest.ascending(list);
	}

	/** A finger laid on the screen at y1, moved to y2 and lifted. */
	private static void swipe(Activity a, float y1, float y2) {
		// DOWN at y1, then four MOVEs 10 ms apart at 1/5 to 4/5 of the way, then UP at y2 after 50
		// ms. For 400 to 300 the moves land at 380, 360, 340 and 320, all at x = 160.
		long t = SystemClock.uptimeMillis();
		float x = 160;
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
		for (int i = 1; i <= 4; i++) {
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
					y1 + (y2 - y1) * i / 5, 0));
		}
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y2, 0));
	}

	// ------------------------------------------------------------------ filter strip and popup

	private static FenleiShaiXuanLayout filter(Activity a) {
		return (FenleiShaiXuanLayout) a.findViewById(R.id.view_shaixuan);
	}

	private static HorizontalListView strip(Activity a) {
		HorizontalListView h = (HorizontalListView) filter(a).findViewById(R.id.shaixuan_list);
		// Before the strip exists, an empty new HorizontalListView is returned, so getChildCount
		// gives 0 and the polling needs no null check.
		return h == null ? new HorizontalListView(a) : h;
	}

	private static TextView stripTab(Activity a, int i) {
		return (TextView) strip(a).getChildAt(i).findViewById(R.id.btn_shaixuan);
	}

	private static List<String> stripNames(Activity a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < strip(a).getChildCount(); i++) {
			out.add(stripTab(a, i).getText().toString());
		}
		return out;
	}

	private static PopupWindow popup(Activity a) {
		return filter(a).getpopWindow();
	}

	private static MoveGridLayout grid(PopupWindow popup) {
		return (MoveGridLayout) popup.getContentView().findViewById(R.id.class_grid);
	}

	private static View item(PopupWindow popup, String name) {
		MoveGridLayout g = grid(popup);
		for (int i = 0; i < g.getChildCount(); i++) {
			// Each popup grid child is read as a TextView and matched by its exact text.
			if (name.equals(((TextView) g.getChildAt(i)).getText().toString())) {
				return g.getChildAt(i);
			}
		}
		// The error lists the grid's items, to show which names were there.
		throw new AssertionError(name + " not in " + g.getItems());
	}

	/** A tap on a filter name in the strip. */
	private static void tapStrip(Activity a, int i) {
		// The first idle lets pending layout settle so the child's bounds are current. DOWN and UP
		// land 50 ms apart at the child's centre, in the strip's own coordinates.
		idle(50);
		HorizontalListView h = strip(a);
		View child = h.getChildAt(i);
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		h.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		h.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(50);
	}

	/** A finger laid on a view and lifted. */
	private static void touch(View v) {
		// DOWN and UP at (5, 5) in the view's own coordinates, 50 ms apart, then an idle so the
		// tap is handled.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(50);
	}
}
