package com.zenvaria.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvaria.JobTestBase;
import com.zenvaria.bean.News;
import com.zenvaria.db.NewsDB;
import com.zenvaria.main.MainActivity;
import com.zenvaria.main.R;
import com.zenvaria.main.WebActivity;
import com.zenvaria.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

/** The Discover tab: the article list, its pages, and a row opening the article. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FindListFragmentTest extends JobTestBase {

	private MainActivity main;

	/** Starts the app's main screen and taps the Discover tab. */
	private ListView openDiscover() {
		main = start(MainActivity.class);
		main.findViewById(R.id.tab3).performClick();
		idle(100);
		return ((PullToRefreshListView) main.findViewById(R.id.news_list)).getRefreshableView();
	}

	@Test
	public void articlesPageByPageAndARowOpensTheArticle() throws Exception {
		setOnline(true);
		final ListView list = openDiscover();
		waitUntil("page 1", () -> list.getCount() == 15);
		assertEquals("1", server.lastParams("/article/index").get("page"));
		Callable<Boolean> again = answered("/article/index");
		main.findViewById(R.id.tab3).performClick();   // the same first page comes again
		waitUntil("page 1 again", again);
		// the list opens at its end; a pull there asks for the next page, which comes with 5
		assertEquals(14, list.getLastVisiblePosition());
		answerOnce("/article/index", null);   // a failed pull keeps the rows, and the next asks the same page
		pullUp(main.findViewById(R.id.news_list));
		waitUntil("the failure said", () -> "网络连接异常,请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.pull_layout).getVisibility());
		pullUp(main.findViewById(R.id.news_list));
		waitUntil("page 2", () -> list.getCount() == 20);
		assertEquals("2", server.lastParams("/article/index").get("page"));
		// after a short page a pull still asks, but nothing more comes
		list.setSelection(19);
		idle(300);
		pullUp(main.findViewById(R.id.news_list));
		waitUntil("page 3 asked", () -> "3".equals(server.lastParams("/article/index").get("page")));
		idle(300);
		assertEquals(20, list.getCount());
		pullUp(main.findViewById(R.id.news_list));   // "no more" ended that load, so a pull asks again
		waitUntil("page 4 asked", () -> "4".equals(server.lastParams("/article/index").get("page")));
		idle(300);
		// tapping 发现 again reloads page 1; the next pull asks page 2 again
		main.findViewById(R.id.tab3).performClick();
		waitUntil("page 1 again", () -> list.getCount() == 15);
		pullUp(main.findViewById(R.id.news_list));
		waitUntil("page 2 again", () -> list.getCount() == 20);
		assertEquals("2", server.lastParams("/article/index").get("page"));

		// shown in reverse: the first row is the last article
		list.setSelection(0);
		idle(100);
		News first = (News) list.getItemAtPosition(0);
		assertEquals(20, first.article_id);
		String date = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date(Long.parseLong(first.article_publish_time) * 1000));
		assertEquals(Arrays.asList(first.article_title, first.article_abstract, first.article_origin, date),
				visibleTexts(list.getChildAt(0)));
		final ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.find_img);
		waitUntil("the article's picture over the placeholder",
				() -> picture.getDrawable() instanceof TransitionDrawable);

		list.getChildAt(0).findViewById(R.id.find_item).performClick();
		WebActivity web = follow(main, WebActivity.class);
		News opened = (News) web.getIntent().getSerializableExtra("news");
		assertEquals(list.getItemAtPosition(0).toString(), opened.toString());
		assertEquals("", web.getIntent().getStringExtra("title"));
		assertTrue(NewsDB.newCacheInstance(app).isExist(opened.article_title));
	}

	@Test
	public void offlineShowsTheNetworkToastAndAsksNothing() {
		Map<String, String> before = server.lastParams("/article/index");
		setOnline(false);
		openDiscover();
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.pull_layout).getVisibility());
		assertTrue(before == server.lastParams("/article/index"));
	}

	/** A finger pulling the list up from its end. */
	static void pullUp(View v) {
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		drag(v, x, y, x, y - 400);
	}
}
