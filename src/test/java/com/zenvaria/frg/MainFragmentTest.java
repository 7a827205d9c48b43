/*
 * Drives MainActivity's home tab and search overlay against the stub server. Featured goods fill a
 * two-column grid, and their requests carry the brand kept in prefs "phone", or the device brand
 * when none is kept. A pull down reloads page 1, and a pull up adds pages until a footer says
 * there are no more. Offline, a reload hint takes the list's place. The phone model header shows a
 * logo span. Cached banners show until the server's banners replace them and the cache. The search
 * overlay starts GoodsSearchActivity with a trimmed keyword, which is then stored in KeywordDB.
 */
package com.zenvaria.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.JobTestBase;
import com.zenvaria.bean.BannerBean;
import com.zenvaria.bean.Goods;
import com.zenvaria.bean.News;
import com.zenvaria.db.BannerDB;
import com.zenvaria.db.KeywordDB;
import com.zenvaria.main.GoodDetailActivity;
import com.zenvaria.main.GoodsSearchActivity;
import com.zenvaria.main.MainActivity;
import com.zenvaria.main.R;
import com.zenvaria.main.WebActivity;
import com.zenvaria.pulltorefresh.PullToRefreshScrollView;
import com.zenvaria.view.VerticalImageSpan;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Issue 8: the home tab (MainFragment) and MainActivity's search overlay, driven from MainActivity. */
public class MainFragmentTest extends JobTestBase {

	/** What the splash keeps in prefs "phone". */
	private void keepPhone(String brand, String model) {
		// commit writes synchronously, so the activity started after this reads the values.
		app.getSharedPreferences("phone", 0).edit().putString("brand", brand).putString("model", model).commit();
	}

	private MainActivity home() throws Exception {
		MainActivity main = start(MainActivity.class);
		final GridView grid = grid(main);
		// Waits on laid-out child views, not the adapter count, so the cells exist to be
		// inspected; 15 is the size of the first page.
		waitUntil("the first page of goods", () -> grid.getChildCount() == 15);
		// banners and goods share one loading flag: the screen takes a pull once both are in
		waitUntil("the banners kept", () -> BannerDB.newInstance(main).getAll().size() == 3);
		return main;
	}

	private static GridView grid(Activity main) {
		return (GridView) main.findViewById(R.id.myGridView);
	}

	/**
	 * Unlike follow, this only checks the next intent and returns it, without starting the
	 * activity.
	 */
	private static Intent started(Activity from, Class<?> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", next != null);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A finger put down mid-view and moved by dy px (down when positive), then lifted. */
	private static void drag(View v, float dy) {
		float x = v.getWidth() / 2f;
		// Starts half of dy above the middle so the drag is centred; with height 800 and dy 240 it
		// runs from y 280 to 520.
		float y = v.getHeight() / 2f - dy / 2;
		drag(v, x, y, x, y + dy);
	}

	private static void scrollToBottom(PullToRefreshScrollView pull) {
		ScrollView scroll = pull.getRefreshableView();
		// Content height minus viewport height is the largest scroll offset, so this shows the end
		// of the content.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
		idle(100);
	}

	// ---------------------------------------------------------------- job 1: featured goods

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as a phone measures it
	public void featuredGoodsForMyPhoneFillTheGridAndOpenTheirDetail() throws Exception {
		keepPhone("Xiaomi", "Mi 10");
		MainActivity main = home();
		// Holds the form fields of the latest request to that path.
		Map<String, String> sent = server.lastParams("/goods/featured");
		assertEquals("1", sent.get("page"));
		assertEquals("Xiaomi", sent.get("brand"));
		GridView grid = grid(main);
		assertEquals(2, grid.getNumColumns());
		assertTrue(visibleTexts(grid).contains("酷壳 小米手机壳 磨砂防摔保护套"));
		boolean marked = false, plain = false;
		for (int i = 0; i < 15; i++) {
			Goods g = (Goods) grid.getAdapter().getItem(i);
			View cell = grid.getChildAt(i);
			assertEquals(g.getGoods_name(), ((TextView) cell.findViewById(R.id.tv_describe)).getText().toString());
			TextView priceLine = (TextView) cell.findViewById(R.id.tv_price);
			CharSequence price = priceLine.getText();
			// The cast truncates, so a price of 9.5 is expected to start with ￥9.
			assertTrue(price.toString(), price.toString().startsWith("￥" + (int) g.getGoods_price()));
			// The laid-out text must fit inside the price view, and the price view must end within
			// ll_desc's height.
			assertTrue("the whole price line of " + g.getGoods_name(), priceLine.getLayout().getHeight()
					<= priceLine.getHeight() && priceLine.getBottom() <= cell.findViewById(R.id.ll_desc).getHeight());
			// A price counts as marked only when it has exactly one ImageSpan, and that must match
			// getDepreciate() == 1.
			boolean mark = price instanceof Spanned
					&& ((Spanned) price).getSpans(0, price.length(), ImageSpan.class).length == 1;
			assertEquals(g.getGoods_name(), g.getDepreciate() == 1, mark);
			marked |= mark;
			plain |= !mark;
		}
		// The first page must hold both kinds of price, so both branches are checked.
		assertTrue(marked && plain);

		Goods first = (Goods) grid.getAdapter().getItem(0);
		grid.getChildAt(0).findViewById(R.id.image_content).performClick();
		assertEquals(first.getGoods_id(), started(main, GoodDetailActivity.class).getIntExtra("goods_id", 0));
	}

	@Test
	public void pullingDownReloadsAndPullingUpAddsPagesUntilNoMore() throws Exception {
		keepPhone("Xiaomi", "Mi 10");
		MainActivity main = home();
		final PullToRefreshScrollView pull = (PullToRefreshScrollView) main.findViewById(R.id.staggeredGridView);
		final GridView grid = grid(main);

		final Map<String, String> banners = server.lastParams("/banner/index");
		final Map<String, String> goods = server.lastParams("/goods/featured");
		// Changing the server's price for the first item lets the reload show up on screen.
		server.setGoodsPrice(((Goods) grid.getAdapter().getItem(0)).getGoods_id(), 9.5);
		drag(pull, 240);
		// Compared by reference with the map captured before the drag, so a new request to the
		// path is detected.
		waitUntil("the banners asked again", () -> server.lastParams("/banner/index") != banners);
		waitUntil("the goods asked again", () -> server.lastParams("/goods/featured") != goods);
		assertEquals("1", server.lastParams("/goods/featured").get("page"));
		// A scrollY back at 0 means the pull header has been hidden again.
		waitUntil("the header gone", () -> pull.getScrollY() == 0);
		waitUntil("the new price shown", () -> ((TextView) grid.getChildAt(0).findViewById(R.id.tv_price))
				.getText().toString().startsWith("￥9.5"));

		// The next page request fails with no connection.
		answerOnce("/goods/featured", null);   // a failed page is asked again by the next pull
		scrollToBottom(pull);
		drag(pull, -240);
		waitUntil("the failure said", () -> "网络连接异常,请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil("the footer gone", () -> pull.getScrollY() == 0);
		scrollToBottom(pull);
		drag(pull, -240);
		// 22 is the first page's 15 plus the 7 that page 2 brings.
		waitUntil("the second page added", () -> grid.getAdapter().getCount() == 22);
		assertEquals("2", server.lastParams("/goods/featured").get("page"));
		assertEquals("Xiaomi", server.lastParams("/goods/featured").get("brand"));
		waitUntil("the footer gone", () -> pull.getScrollY() == 0);

		// The footer holding tv_nomore is the pull view's last child.
		final View noMore = pull.getChildAt(pull.getChildCount() - 1).findViewById(R.id.tv_nomore);
		assertFalse(noMore.isShown());
		scrollToBottom(pull);
		drag(pull, -240);
		// The third pull adds nothing, so the count stays at 22.
		waitUntil("the footer says no more", noMore::isShown);
		assertEquals(22, grid.getAdapter().getCount());
	}

	@Test
	public void offlineTheReloadHintRetriesAndWithNothingKeptTheDeviceBrandIsSent() throws Exception {
		// Offline before start: the hint shows and the list stays hidden.
		setOnline(false);
		MainActivity main = start(MainActivity.class);
		View hint = main.findViewById(R.id.hint_layout);
		View list = main.findViewById(R.id.pull_layout);
		assertTrue(hint.isShown());
		assertFalse(list.isShown());

		setOnline(true);
		// The reload click switches the views at once; the goods arrive later.
		main.findViewById(R.id.btn_reload).performClick();
		assertFalse(hint.isShown());
		assertTrue(list.isShown());
		final GridView grid = grid(main);
		waitUntil("the goods", () -> grid.getChildCount() == 15);
		// With nothing kept in "phone" prefs, the brand falls back to Build.BRAND.
		assertEquals(android.os.Build.BRAND, server.lastParams("/goods/featured").get("brand"));
	}

	// ---------------------------------------------------------------- job 2: phone model header

	@Test
	public void thePhoneModelShowsWithItsBrandLogoInFront() throws Exception {
		ShadowBuild.setBrand("Xiaomi");
		ShadowBuild.setModel("Mi 10");
		MainActivity main = start(MainActivity.class);
		final TextView info = (TextView) main.findViewById(R.id.phone_info);
		waitUntil("the logo", () -> info.getText() instanceof Spanned && ((Spanned) info.getText())
				.getSpans(0, info.length(), VerticalImageSpan.class).length == 1);
		Spanned text = (Spanned) info.getText();
		// The span covers characters 0 to 4, the "logo" placeholder that the image replaces,
		// followed by a space and the model.
		assertEquals("logo Mi 10", text.toString());
		VerticalImageSpan logo = text.getSpans(0, text.length(), VerticalImageSpan.class)[0];
		assertEquals(0, text.getSpanStart(logo));
		assertEquals(4, text.getSpanEnd(logo));
		assertEquals("Xiaomi", server.lastParams("/phone/info").get("phone_brand"));
	}

	// ---------------------------------------------------------------- job 3: banners

	@Test
	public void cachedBannersShowFirstThenTheServersReplaceThemAndTheCache() throws Exception {
		// The cached banners are of types 3, 1 and 2, so the row tapped first is the type 3 one.
		List<BannerBean> cached = new Gson().fromJson("[{type:'3',title:'旧活动'},"
				+ "{type:'1',goods_id:'5',title:'旧商品'},{type:'2',title:'旧文章',link_url:'http://old'}]",
				new TypeToken<List<BannerBean>>() {}.getType());
		BannerDB.newInstance(app).add(cached);
		// Only create() and start() run here, so no answer has arrived yet. This controller is not
		// tracked by start(), so the finally block destroys it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).create().start();
		try {
			MainActivity main = c.get();
			final ListView rows = (ListView) main.findViewById(R.id.listview_banner);
			// the looper has not run yet, so no answer is in: the rows are the cached ones
			rows.performItemClick(null, 0, 0);
			// The cached type 3 row opens WebActivity with no extras.
			assertNull(started(main, WebActivity.class).getExtras());

			// Resuming and showing the activity lets the banner request go out and its answer be
			// handled.
			c.resume().visible();
			waitUntil("the server's banners cached", () -> titles(BannerDB.newInstance(app).getAll())
					.equals(Arrays.asList("氮化镓快充 限时直降", "快充协议一文看懂", "手机壳材质大盘点")));
			rows.performItemClick(rows.getChildAt(0), 0, 0);
			// The server's first banner opens goods 19; the second opens an article hosted on the
			// stub server.
			assertEquals(19, started(main, GoodDetailActivity.class).getIntExtra("goods_id", 0));
			rows.performItemClick(rows.getChildAt(1), 1, 0);
			Intent article = started(main, WebActivity.class);
			assertEquals("快充协议一文看懂", article.getStringExtra("title"));
			News news = (News) article.getSerializableExtra("news");
			assertEquals("快充协议一文看懂", news.article_title);
			assertTrue(news.article_url, news.article_url.startsWith(server.baseUrl()));
		} finally {
			c.pause().stop().destroy();
			idle(200);
		}
	}

	private static List<String> titles(List<BannerBean> beans) {
		List<String> out = new ArrayList<String>();
		for (BannerBean b : beans) {
			out.add(b.getTitle());
		}
		return out;
	}

	// ---------------------------------------------------------------- job 4: search from home

	private static View openSearch(MainActivity main) throws Exception {
		main.findViewById(R.id.search_content).performClick();
		final View overlay = main.findViewById(R.id.search_hint);
		// Tapping the search box shows search_hint, the overlay.
		waitUntil("the search overlay", overlay::isShown);
		return overlay;
	}

	@Test
	public void theSearchBoxOpensTheOverlayAndAKeywordOpensTheResults() throws Exception {
		MainActivity main = home();
		View overlay = openSearch(main);
		final GridView hot = (GridView) main.findViewById(R.id.grid_hot_search);
		// The overlay shows ten hot words in two columns.
		waitUntil("the hot words", () -> hot.getChildCount() == 10);
		assertEquals(2, hot.getNumColumns());
		assertEquals("手机壳", ((TextView) hot.getChildAt(0).findViewById(R.id.hot_search)).getText().toString());

		EditText field = main.search;
		TextView button = (TextView) main.findViewById(R.id.search_bt);
		assertEquals("取消", button.getText().toString());
		// The button's label changes once the field has text and changes back when the field is
		// emptied.
		field.setText("充");
		assertEquals("搜索", button.getText().toString());
		field.setText("");
		assertEquals("取消", button.getText().toString());

		// Spaces around the keyword are trimmed before the search starts and before it is stored;
		// the newest keyword is first in KeywordDB.
		field.setText("  充电器 ");
		button.performClick();
		idle(300); // the box grows back (200 ms)
		assertEquals("充电器", started(main, GoodsSearchActivity.class).getStringExtra("keyword"));
		assertEquals("充电器", KeywordDB.newInstance(app).getAll().get(0).keyword);
		// A finished search closes the overlay.
		assertFalse(overlay.isShown());
	}

	@Test
	public void theImeSearchAndAHotWordSearchToo() throws Exception {
		MainActivity main = home();
		openSearch(main);
		main.search.setText(" 数据线");
		// The IME search action takes the same path as the button.
		main.search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle(300);
		assertEquals("数据线", started(main, GoodsSearchActivity.class).getStringExtra("keyword"));
		assertEquals("数据线", KeywordDB.newInstance(app).getAll().get(0).keyword);

		openSearch(main);
		final GridView hot = (GridView) main.findViewById(R.id.grid_hot_search);
		// Only the second cell is used, so waiting for more than one is enough.
		waitUntil("the hot words", () -> hot.getChildCount() > 1);
		String word = ((TextView) hot.getChildAt(1).findViewById(R.id.hot_search)).getText().toString();
		hot.getChildAt(1).performClick();
		idle(300);
		assertEquals(word, started(main, GoodsSearchActivity.class).getStringExtra("keyword"));
		assertEquals(word, KeywordDB.newInstance(app).getAll().get(0).keyword);
	}

	@Test
	public void aBlankKeywordStartsNothingAndBackClosesTheOverlayFirst() throws Exception {
		MainActivity main = home();
		View overlay = openSearch(main);
		// A keyword of only spaces starts nothing and stores nothing, yet the overlay still
		// closes.
		main.search.setText("   ");
		main.findViewById(R.id.search_bt).performClick();
		idle(300);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(KeywordDB.newInstance(app).getAll().isEmpty());
		assertFalse(overlay.isShown());

		openSearch(main);
		// Back with the overlay open closes it; the activity keeps running and shows no toast.
		main.onBackPressed();
		idle(300);
		assertFalse(overlay.isShown());
		assertFalse(main.isFinishing());
		assertEquals(0, org.robolectric.shadows.ShadowToast.shownToastCount());
	}
}
