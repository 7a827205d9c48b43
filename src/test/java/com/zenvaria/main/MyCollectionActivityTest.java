/*
 * Tests MyCollectionActivity in both modes chosen by the "mFrom" extra, "goods" and "article".
 * Helpers set up state: wishing() puts goods on a member's server wish list, and local() and
 * localArticle() keep items in ProductDB and NewsDB. leaveAtOnce() opens the screen and backs out
 * before its server refresh. swipe() drags a row left and clicks its menu button by text. The
 * tests cover local items shown before the server's, pages of 15 with the next page loaded at the
 * end, row clicks, swipe price-setting and deletion, empty, offline and failed refreshes, and
 * local deletion when logged out. volleyThreads() checks that rows start no extra Volley
 * dispatchers.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zenvaria.JobTestBase;
import com.zenvaria.app.MyVolley;
import com.zenvaria.bean.News;
import com.zenvaria.bean.Product;
import com.zenvaria.bean.User;
import com.zenvaria.db.NewsDB;
import com.zenvaria.db.ProductDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Jobs: the 想买 list and the collected articles (MyCollectionActivity). */
public class MyCollectionActivityTest extends JobTestBase {

	private MyCollectionActivity open(String from) {
		return start(MyCollectionActivity.class, new Intent(app, MyCollectionActivity.class).putExtra("mFrom", from));
	}

	/** Opens the screen on the kept items and goes back at once, before its server refresh. */
	private void leaveAtOnce(String from) {
		// Uses a controller so the activity can be paused, stopped and destroyed at once; the idle
		// lets work it queued finish.
		ActivityController<MyCollectionActivity> c = Robolectric.buildActivity(MyCollectionActivity.class,
				new Intent(app, MyCollectionActivity.class).putExtra("mFrom", from)).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		idle(1000);
	}

	/** Swipes the row at position left and taps its menu button with that title. */
	private static void swipe(ListView list, int position, String button) {
		// Child index is relative to the first visible row, e.g. position 5 with first visible 3
		// gives child 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		// Drags across the row's vertical middle from 10 px short of the right edge to x = 10, a
		// full-width left swipe.
		drag(list, list.getWidth() - 10, y, 10, y);
		idle(400);
		ArrayList<View> found = new ArrayList<View>();
		// Takes the first view whose text matches; get(0) throws if the menu has no such button.
		row.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		assertTrue("the row's menu is open", row.getScrollX() > 0);
		found.get(0).performClick();
		idle(300);
	}

	/** A member with goods 1..count on the server's wish list, goods `count` the newest. */
	private User wishing(String mobile, int count) throws Exception {
		User user = member(mobile);
		// Adds goods ids in ascending order, so the highest id is the newest entry; each is sent
		// with price 5 and ismsg 1.
		for (int id = 1; id <= count; id++) {
			call("/want/operate", "auth", user.auth, "goods_id", "" + id, "operate", "1", "price", "5", "ismsg", "1");
		}
		return user;
	}

	/** Volley's network threads alive in this process. */
	private static long volleyThreads() {
		// Counts live threads that are Volley NetworkDispatcher instances, taken as a baseline
		// before a screen opens.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
	}

	/** A product kept on the phone by an earlier 想买 (GoodDetail). */
	private void local(String name, String wantPrice) {
		Product local = new Product();
		local.goods_id = 30;
		local.goods_name = name;
		local.goods_price = "59.9";
		// With goods_price 59.9, the drop shown is 72.5 − 59.9 = 12.6, the text checked in the
		// wish-list test.
		local.collect_price = "72.5";
		local.want_price = wantPrice;
		// ismsg is 1 only when a wished price is given.
		local.ismsg = wantPrice == null ? 0 : 1;
		ProductDB.newInstance(app).add(local);
	}

	@Test
	public void wishListShowsLocalItemsThenTheServersAndExtendsAtTheEnd() throws Exception {
		wishing("13500000001", 16);
		local("本地想买", "8.91");
		long threads = volleyThreads();

		MyCollectionActivity screen = open("goods");
		ListView list = (ListView) screen.findViewById(R.id.lv);
		// Before the server answers, the page title and the locally kept item are the first texts
		// on screen.
		assertEquals("[想买, 本地想买]", visibleTexts(screen.getWindow().getDecorView()).subList(0, 2).toString());
		assertTrue(visibleTexts(list).contains("(比加入时降￥12.6)"));
		// The server's first page holds 15 of the 16 wished goods.
		waitUntil("WANT_LIST", () -> list.getCount() == 15);
		idle(100);
		// Newest first: with 16 goods the top row is the last one added.
		assertEquals("晶透 魅族钢化膜 高清防指纹", visibleTexts(list).get(0));
		assertEquals("the rows start no request threads of their own", threads, volleyThreads());

		// Drags bottom to top up to ten times, stopping as soon as the count changes from 15.
		for (int i = 0; i < 10 && list.getCount() == 15; i++) {
			drag(list, list.getWidth() / 2f, list.getHeight() - 20, list.getWidth() / 2f, 20);
			idle(400);
		}
		waitUntil("the next page", () -> list.getCount() == 16);
		// The follow-up page request carries action 2.
		assertEquals("2", server.lastParams("/want/list").get("action"));
		assertEquals("酷壳 小米手机壳 磨砂防摔保护套", ((Product) list.getItemAtPosition(15)).goods_name);

		list.performItemClick(list.getChildAt(list.getChildCount() - 1), 15, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The last row, position 15, is goods 1, the oldest wish.
		assertEquals(1, detail.getIntExtra("goods_id", 0));
	}

	@Test
	public void swipeSetsTheWishedPriceOrDeletesTheItem() throws Exception {
		wishing("13500000002", 2);
		MyCollectionActivity screen = open("goods");
		ListView list = (ListView) screen.findViewById(R.id.lv);
		waitUntil("WANT_LIST", () -> list.getCount() == 2);

		swipe(list, 0, "设置");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((SeekBar) dialog.findViewById(R.id.dwp_seekbar)).setProgress(1250);
		dialog.findViewById(R.id.dwp_confirm).performClick();
		assertFalse(dialog.isShowing());
		idle(100);
		assertTrue(visibleTexts(list).contains("￥12.5"));
		String wantId = "" + ((Product) list.getItemAtPosition(0)).want_id;
		// Waits for a price request that names this row's want_id, not just any price request.
		waitUntil("WANT_PRICE", () -> server.lastParams("/want/price") != null
				&& wantId.equals(server.lastParams("/want/price").get("want_id")));
		assertEquals("12.5", server.lastParams("/want/price").get("price"));

		swipe(list, 0, "删除");
		assertEquals(1, list.getCount());
		waitUntil("WANT operate=2", () -> server.wishList("13500000002").size() == 1);
		// Deleting the top row, goods 2, leaves only goods 1 on the server.
		assertEquals("[1]", server.wishList("13500000002").toString());
	}

	@Test
	public void anEmptyWishListShowsNogoodsAndOfflineTheLocalItemsStay() throws Exception {
		member("13500000004");
		local("本地想买", null);
		// Opening once and backing out, then clearing ProductDB, makes the next open show no local
		// items against an empty server list.
		leaveAtOnce("goods");
		ProductDB.newInstance(app).deleteAll();
		MyCollectionActivity empty = open("goods");
		waitUntil("the nogoods picture", () -> empty.findViewById(R.id.no_collect).isShown());

		local("本地想买", null);
		// Offline, the kept local item still shows and the empty picture stays hidden.
		setOnline(false);
		MyCollectionActivity offline = open("goods");
		idle(1000);
		assertEquals("本地想买", visibleTexts(offline.findViewById(R.id.lv)).get(0));
		assertFalse(offline.findViewById(R.id.no_collect).isShown());

		setOnline(true);
		answerOnce("/want/list", null);   // a failed refresh keeps them too
		MyCollectionActivity failed = open("goods");
		waitUntil("the failure said", () -> "网络连接异常,请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("本地想买", visibleTexts(failed.findViewById(R.id.lv)).get(0));
		assertFalse(failed.findViewById(R.id.no_collect).isShown());
	}

	/** An article kept on the phone by an earlier collect (WebActivity). */
	private void localArticle(String title) {
		News news = new News();
		news.article_id = 3;
		news.article_title = title;
		news.collect_time = "1500000000";
		NewsDB.newInstance(app).add(news);
	}

	@Test
	public void collectedArticlesShowLocalOnesThenTheServersAndSwipeDeletes() throws Exception {
		User user = member("13500000003");
		// Sixteen articles collected in this order, so 2 is newest and 3 oldest; the server's
		// first page holds 15 of them.
		for (int id : new int[] { 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 1, 2 }) {
			call("/article/collect", "auth", user.auth, "article_id", "" + id, "operate", "1");
		}
		localArticle("本地收藏");
		leaveAtOnce("article");
		MyCollectionActivity screen = open("article");
		ListView list = (ListView) screen.findViewById(R.id.lv);
		assertEquals("[收藏, 本地收藏, 来源：示例网]",
				visibleTexts(screen.getWindow().getDecorView()).subList(0, 3).toString());
		waitUntil("COLLECT_LIST", () -> list.getCount() == 15
				&& "数据线为什么会越用越慢".equals(visibleTexts(list).get(0)));
		// Relayout and idle run inside the wait so rows bind pictures that arrived after the first
		// layout.
		waitUntil("the rows' pictures", () -> {
			list.requestLayout();
			idle(50);
			return ((ImageView) list.getChildAt(0).findViewById(R.id.img)).getDrawable() != null
					&& ((ImageView) list.getChildAt(1).findViewById(R.id.img)).getDrawable() != null;
		});

		// Row 1 is article 1, the second newest after article 2.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(1, ((News) web.getSerializableExtra("news")).article_id);

		// Deleting row 0 removes article 2, leaving 15 on the server with article 1 newest.
		swipe(list, 0, "删除");
		assertEquals(14, list.getCount());
		waitUntil("NEWS_COLLECT operate=2", () -> server.collectedArticles("13500000003").size() == 15);
		assertEquals(1, (int) server.collectedArticles("13500000003").get(0));

		// two stops at the end before the answer comes ask once
		MyVolley.getRequestQueue().stop();
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, list.getWidth() / 2f, list.getHeight() - 20, list.getWidth() / 2f, 20);
			idle(400);
		}
		// Drags down to leave the end of the list, then back up to reach it a second time.
		drag(list, list.getWidth() / 2f, 20, list.getWidth() / 2f, 220);
		idle(400);
		drag(list, list.getWidth() / 2f, list.getHeight() - 20, list.getWidth() / 2f, 20);
		idle(400);
		MyVolley.getRequestQueue().start();
		// 14 rows plus one more from the next page make 15, and the last one is article 3, the
		// oldest; the count still being 15 after the idle shows the two hits asked only once.
		waitUntil("the oldest after the last shown", () -> list.getCount() == 15);
		idle(1000);
		assertEquals(15, list.getCount());
		assertEquals("2", server.lastParams("/article/collect_list").get("action"));
		assertEquals(3, ((News) list.getItemAtPosition(14)).article_id);
	}

	@Test
	public void loggedOutOnlyTheLocalArticlesShowAndDeleteLocally() throws Exception {
		// With no member set up, only the locally kept article shows, and deleting it clears
		// NewsDB and shows the empty view.
		localArticle("本地收藏");
		MyCollectionActivity screen = open("article");
		ListView list = (ListView) screen.findViewById(R.id.lv);
		idle(1000);
		assertEquals("本地收藏", visibleTexts(list).get(0));
		swipe(list, 0, "删除");
		assertEquals(0, NewsDB.newInstance(app).getAll().size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_collect).getVisibility());
	}
}
