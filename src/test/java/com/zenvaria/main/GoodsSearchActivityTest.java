/*
 * Robolectric tests of keyword search results: sort tabs in a pager, paging by pulling up,
 * searching again, and cancelling. Each test starts the activity as the search box does, polls
 * Callables until the grids under the tab fragments are loaded, and checks the parameters the stub
 * server last got at /search/index. The static helpers are package visible, and the pullUp and
 * ascending helpers are shared with the category list tests.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvaria.JobTestBase;
import com.zenvaria.adapter.GoodsAdapter;
import com.zenvaria.frg.SearchListFrg;
import com.zenvaria.pulltorefresh.PullToRefreshScrollView;
import com.zenvaria.view.MyVPager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Callable;

/** Jobs 8 and 9: keyword search results, their sort tabs and paging, and searching again. */
public class GoodsSearchActivityTest extends JobTestBase {

	/** As MainActivity starts it from the search box. */
	private GoodsSearchActivity search(String keyword) {
		Intent intent = new Intent(app, GoodsSearchActivity.class);
		// The "goodslist" key is present with a null String value.
		intent.putExtra("goodslist", (String) null);
		intent.putExtra("keyword", keyword);
		return start(GoodsSearchActivity.class, intent);
	}

	@Test
	public void resultsSortedByTabAndPagedByPullingUp() throws Exception {
		final GoodsSearchActivity a = search("机");
		assertEquals("机", ((EditText) a.findViewById(R.id.search_et)).getText().toString());
		// Only tabs 0 to 2 are waited for; tab 3 is built when its price tab is first tapped.
		waitUntil("three tabs loaded", loaded(a, 0, 1, 2));
		assertEquals(View.GONE, a.gif.getVisibility());
		// The keyword 机 matches 16 goods in the stub data.
		assertEquals(16, grid(a, 0).getAdapter().getCount());

		a.findViewById(R.id.l_price).performClick();
		waitUntil("price tab loaded", loaded(a, 3));
		assertEquals(3, pager(a).getCurrentItem());
		// The price tab's first load is page 1 with sort 2, low to high.
		assertParams("1", "2");
		assertTrue(prices(a, 3).toString(), ascending(prices(a, 3)));
		a.findViewById(R.id.l_price).performClick();
		assertEquals(1, pager(a).getCurrentItem());
		List<Double> high = prices(a, 1);
		java.util.Collections.reverse(high);
		assertTrue(high.toString(), ascending(high));

		a.findViewById(R.id.g_new).performClick();
		answerOnce("/search/index", null);   // a failed pull ends, and the next asks the same page
		pullUp(a, 2);
		// A failed pull must still end, leaving scrollY at 0, before the next pull.
		waitUntil("the failed pull done", () -> !refreshing(a, 2));
		pullUp(a, 2);
		waitUntil("page 2 asked", () -> "2".equals(server.lastParams("/search/index").get("page")));
		// The failed pull did not advance the page, so this pull asks page 2, with sort 4 for the
		// new tab.
		assertParams("2", "4");
		waitUntil("pull done", () -> !refreshing(a, 2));
		assertEquals(16, grid(a, 2).getAdapter().getCount());

		a.findViewById(R.id.g_handpick).performClick();
		assertEquals(0, pager(a).getCurrentItem());
		// Tapping the first cell's image opens GoodDetailActivity with that cell's goods_id.
		View cell = grid(a, 0).getChildAt(0);
		cell.findViewById(R.id.image_content).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((GoodsAdapter) grid(a, 0).getAdapter()).getItem(0).getGoods_id(),
				detail.getIntExtra("goods_id", 0));
	}

	@Test
	public void newKeywordReloadsEveryTabAndCancelWithEmptyFieldCloses() throws Exception {
		final GoodsSearchActivity a = search("手机壳");
		waitUntil("three tabs", counts(a, 10));
		EditText et = (EditText) a.findViewById(R.id.search_et);
		et.setText("数据线");
		a.findViewById(R.id.search_bt).performClick();
		waitUntil("three tabs again", counts(a, 6));
		assertEquals("1", server.lastParams("/search/index").get("page"));
		assertEquals("数据线", server.lastParams("/search/index").get("keyword"));
		// The new keyword reloads tabs 0 to 2. Tab 3 is built later and must use the new keyword
		// too.
		assertTrue(((GoodsAdapter) grid(a, 0).getAdapter()).getItem(0).getGoods_name().contains("数据线"));
		a.findViewById(R.id.l_price).performClick();
		waitUntil("the price tab built now", loaded(a, 3));
		assertEquals("数据线", server.lastParams("/search/index").get("keyword"));
		assertEquals(6, grid(a, 3).getAdapter().getCount());

		// holdAnswers keeps /search/index answers back until the latch opens. Both keywords are
		// sent first, and tabs 1 to 3 must end with the 6 goods of the last keyword, not the 10 of
		// the earlier one.
		CountDownLatch held = new CountDownLatch(1);
		holdAnswers("/search/index", held);   // a keyword sent while the last is on its way wins
		et.setText("手机壳");
		a.findViewById(R.id.search_bt).performClick();
		waitUntil("手机壳 asked", () -> "手机壳".equals(server.lastParams("/search/index").get("keyword")));
		et.setText("数据线");
		a.findViewById(R.id.search_bt).performClick();
		held.countDown();
		waitUntil("the last keyword's goods in the tabs kept", () -> {
			for (int pos = 1; pos <= 3; pos++) {
				if (grid(a, pos).getAdapter() == null || grid(a, pos).getAdapter().getCount() != 6) return false;
			}
			return true;
		});

		// Clearing the field makes the button read 取消, and tapping it then finishes the activity.
		a.findViewById(R.id.iv_clear).performClick();
		assertEquals("", et.getText().toString());
		assertEquals("取消", ((TextView) a.findViewById(R.id.search_bt)).getText().toString());
		a.findViewById(R.id.search_bt).performClick();
		assertTrue(a.isFinishing());

		GoodsSearchActivity empty = search("");   // cancel before typing anything
		empty.findViewById(R.id.search_bt).performClick();
		assertTrue(empty.isFinishing());
	}

	@Test
	public void keywordWithoutGoodsEmptiesTheListAndShowsTheEmptyMark() throws Exception {
		final GoodsSearchActivity a = search("手机壳");
		waitUntil("three tabs", counts(a, 10));
		((EditText) a.findViewById(R.id.search_et)).setText("不存在的东西");
		a.findViewById(R.id.search_bt).performClick();
		// A keyword with no goods leaves tab 0's adapter empty, hides the grid and shows the empty
		// mark.
		waitUntil("empty mark", () -> tab(a, 0).getView().findViewById(R.id.iv_null).isShown());
		assertEquals(0, grid(a, 0).getAdapter().getCount());
		assertFalse(grid(a, 0).isShown());
	}

	/**
	 * Besides page and sort, each request must carry the keyword 机 and the size 20.
	 */
	private static void assertParams(String page, String sort) {
		Map<String, String> p = server.lastParams("/search/index");
		assertEquals(page, p.get("page"));
		assertEquals(sort, p.get("sort"));
		assertEquals("机", p.get("keyword"));
		assertEquals("20", p.get("size"));
	}

	// ------------------------------------------------------------------ screen helpers

	static MyVPager pager(GoodsSearchActivity a) {
		return (MyVPager) a.findViewById(R.id.pager);
	}

	static SearchListFrg tab(GoodsSearchActivity a, int pos) {
		Fragment base = a.getSupportFragmentManager().findFragmentById(R.id.content);
		for (Fragment f : base.getChildFragmentManager().getFragments()) {
			if (f instanceof SearchListFrg && f.getArguments().getInt("pos") == pos) {
				return (SearchListFrg) f;
			}
		}
		return null;
	}

	static GridView grid(GoodsSearchActivity a, int pos) {
		SearchListFrg f = tab(a, pos);
		return f == null || f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.myGridView);
	}

	/**
	 * Only checks that each listed tab's grid has an adapter, not how many goods it holds.
	 */
	static Callable<Boolean> loaded(final GoodsSearchActivity a, final int... tabs) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int pos : tabs) {
					GridView g = grid(a, pos);
					if (g == null || g.getAdapter() == null) {
						return false;
					}
				}
				return true;
			}
		};
	}

	/** Tabs 0 to 2 (those the pager keeps) each show n goods. */
	static Callable<Boolean> counts(final GoodsSearchActivity a, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Always checks tabs 0 to 2, whatever the tab count.
				for (int pos = 0; pos < 3; pos++) {
					GridView g = grid(a, pos);
					if (g == null || g.getAdapter() == null || g.getAdapter().getCount() != n) {
						return false;
					}
				}
				return true;
			}
		};
	}

	static List<Double> prices(GoodsSearchActivity a, int pos) {
		GoodsAdapter adapter = (GoodsAdapter) grid(a, pos).getAdapter();
		List<Double> out = new ArrayList<Double>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(adapter.getItem(i).getGoods_price());
		}
		return out;
	}

	static boolean ascending(List<Double> list) {
		// A drop between neighbours fails. Equal neighbours pass, so [3.0, 5.0, 5.0] is ascending.
		for (int i = 1; i < list.size(); i++) {
			if (list.get(i) < list.get(i - 1)) {
				return false;
			}
		}
		// Empty or one-item lists give false, since they show nothing about the sort.
		return list.size() > 1;
	}

	static PullToRefreshScrollView pull(GoodsSearchActivity a, int pos) {
		return (PullToRefreshScrollView) tab(a, pos).getView().findViewById(R.id.staggeredGridView);
	}

	static boolean refreshing(GoodsSearchActivity a, int pos) {
		// A non-zero scrollY means the pull's footer is still out.
		return pull(a, pos).getScrollY() != 0;
	}

	static void pullUp(GoodsSearchActivity a, int pos) {
		pullUp(pull(a, pos));
	}

	/** Scrolls to the end, then drags the finger up 300 px and lets go. */
	public static void pullUp(PullToRefreshScrollView v) {
		View scroll = v.getRefreshableView();
		// The large scroll is clamped to the end of the list, so the drag starts at the bottom.
		scroll.scrollTo(0, 100000);
		idle(50);
		// The drag starts 10 px above the view's bottom and moves up 360 px; for a height of 800
		// that is from 790 to 430.
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		drag(v, x, y, x, y - 360);
		idle(50);
	}
}
