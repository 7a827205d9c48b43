/*
 * Checks the category tab. Categories stored beforehand in CategoryDB show while the request queue
 * is stopped. Once the queue restarts, the server's six categories replace them both on screen and
 * in the cache. Tapping the first row starts GoodListActivity with that category's id, name,
 * filter and guide-article extras. The helpers reach the list through the fragment tagged "FenLei"
 * and its pull-to-refresh wrapper.
 */
package com.zenvaria.frg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.JobTestBase;
import com.zenvaria.app.MyVolley;
import com.zenvaria.bean.Category;
import com.zenvaria.db.CategoryDB;
import com.zenvaria.main.GoodListActivity;
import com.zenvaria.main.MainActivity;
import com.zenvaria.main.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 10: the category tab, from the cache and then from the server, and a row's goods list. */
public class FenLeiFrgTest extends JobTestBase {

	@Test
	public void cacheFirstThenServerListReplacesItAndRowOpensGoodsList() throws Exception {
		// The image URL points at the stub server, so loading the stale row's picture stays local.
		List<Category> stale = new Gson().fromJson("[{\"gc_id\":\"9\",\"gc_name\":\"旧分类\",\"gc_image\":\"" + server.baseUrl() + "/img/old.png\"}]",
				new TypeToken<List<Category>>() {
				}.getType());
		CategoryDB.newInstance(app).add(stale);
		final MainActivity main = start(MainActivity.class);
		// the network is slow: the tab opens before the category list comes
		MyVolley.getRequestQueue().stop();
		main.findViewById(R.id.tab2).performClick();
		idle(100);
		// Only the cached category can be on screen, because no request can finish while the queue
		// is stopped.
		assertEquals("[旧分类]", names(list(main)).toString());

		MyVolley.getRequestQueue().start();
		// Polls the adapter for the server's count while the looper runs.
		waitUntil("server categories", () -> names(list(main)).size() == 6);
		assertEquals("[手机壳, 贴膜, 充电器, 数据线, 耳机, 移动电源]", names(list(main)).toString());
		List<String> cached = new ArrayList<String>();
		for (Category c : CategoryDB.newInstance(app).getAll()) {
			cached.add(c.getGc_name());
		}
		// The cache must now hold exactly the server's list, in the same order as the rows.
		assertEquals(names(list(main)), cached);

		idle(100);
		list(main).getChildAt(0).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodListActivity.class.getName(), next.getComponent().getClassName());
		// The guide URLs are expected on the stub server's base URL, and the share URL adds
		// ?from=share.
		assertEquals("1", next.getStringExtra("cid"));
		assertEquals("手机壳", next.getStringExtra("name"));
		assertEquals("1", next.getStringExtra("filter"));
		assertEquals(server.baseUrl() + "/page/article/15.html", next.getStringExtra("guide_url"));
		assertEquals(server.baseUrl() + "/page/article/15.html?from=share",
				next.getStringExtra("guide_share_url"));
		// The title and class come from the cached first category rather than literals, so the
		// test follows whatever the server sent.
		assertEquals(category(0).getArticle_title(), next.getStringExtra("guide_share_title"));
		assertEquals(category(0).getArticle_class(), next.getStringExtra("article_class"));
	}

	private Category category(int i) {
		return CategoryDB.newInstance(app).getAll().get(i);
	}

	private static ListView list(MainActivity main) {
		FenLeiFrg f = (FenLeiFrg) main.getSupportFragmentManager().findFragmentByTag("FenLei");
		return (ListView) ((com.zenvaria.pulltorefresh.PullToRefreshListView) f.getView()
				.findViewById(R.id.fenlei_list)).getRefreshableView();
	}

	/** The names the rows show, in order, those scrolled off the screen too. */
	private static List<String> names(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a new row for every position, so rows that
			// are off the screen are read too; rows without a name view are skipped.
			TextView name = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.name);
			if (name != null) {
				out.add(name.getText().toString());
			}
		}
		return out;
	}
}
