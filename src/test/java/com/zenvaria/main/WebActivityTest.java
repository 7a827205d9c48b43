/*
 * Exercises the in-app web page as a user does. It checks the title chosen from the article's
 * class, in-site and off-site links, back navigation and the no-network page after an error or a
 * stall. It also checks the page script's calls, collecting on the phone's NewsDB and on the
 * server, and sharing. Articles are fetched from the test server's own list, so each News matches
 * what the app would get. Logins use fresh numbers, so collections from one test never show up in
 * another.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvaria.JobTestBase;
import com.zenvaria.bean.News;
import com.zenvaria.bean.Results;
import com.zenvaria.bean.User;
import com.zenvaria.db.NewsDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** The in-app web page: reading an article or a shop page, collecting and sharing the article. */
public class WebActivityTest extends JobTestBase {

	/**
	 * The local page loaded in place of any page that fails or stalls.
	 */
	private static final String NONET = "file:///android_asset/404/nonet.html";
	/**
	 * Static, because JUnit makes a new instance for each test, so the count carries across tests
	 * and every login gets a new mobile.
	 */
	private static int users;

	@Test
	public void readsAnArticleFollowsLinksAndGoesBackThroughThePages() throws Exception {
		News news = article(1);
		WebActivity web = open(news, news.article_title);   // as the home banner opens it
		assertEquals("热门资讯", text(web, R.id.web_title_tv));
		assertEquals(View.VISIBLE, web.findViewById(R.id.web_like_iv).getVisibility());
		ShadowWebView page = shadowOf(webView(web));
		assertEquals(news.article_url, page.getLastLoadedUrl());

		// Robolectric's WebView keeps no history by itself, so each load is pushed by hand to give
		// the back button a page to return to.
		page.pushEntryToHistory(news.article_url);   // the article has loaded

		String link = server.baseUrl() + "/page/article/2.html";
		// A link within the test server's site is consumed and loaded in the same WebView.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView(web), link));
		assertEquals(link, page.getLastLoadedUrl());
		page.pushEntryToHistory(link);                // and so has the link, in place
		String away = "http://shop.example.com/item.html";   // another site opens in the browser
		// An off-site link is also consumed, but it leaves the WebView on the previous page and is
		// handed to another activity as its data.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView(web), away));
		assertEquals(link, page.getLastLoadedUrl());
		assertEquals(away, shadowOf(web).getNextStartedActivity().getDataString());
		assertFalse(web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The back button steps one page back while history remains, without finishing.
		web.findViewById(R.id.web_back).performClick();
		assertEquals(news.article_url, webView(web).getOriginalUrl());
		assertFalse(web.isFinishing());
		// With only the article left in history, the back key finishes the activity with result
		// code 2.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
		assertEquals(2, shadowOf(web).getResultCode());
	}

	@Test
	public void theTitleFollowsTheArticleClass() throws Exception {
		// Articles 3 and 15 belong to classes whose fixed titles replace the passed one; article 1
		// does not.
		News topic = article(3), guide = article(15), plain = article(1);
		assertEquals("热门专题", text(open(topic, topic.article_title), R.id.web_title_tv));
		WebActivity guidePage = open(guide, "");
		assertEquals("购物指南", text(guidePage, R.id.web_title_tv));
		assertEquals(View.GONE, guidePage.findViewById(R.id.web_like_iv).getVisibility());
		// the Discover tab and the collection pass an empty title, which stays
		assertEquals("", text(open(plain, ""), R.id.web_title_tv));
	}

	@Test
	public void aShopPageWithoutTitleIsTheBuyPage() {
		String url = server.baseUrl() + "/page/shop/tmall.html?goods_id=1&id=7";
		WebActivity web = start(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", url));
		// With no news and no title, a shop URL hides the normal title bar and shows the fragment
		// bar in its place.
		assertEquals(View.GONE, web.findViewById(R.id.title).getVisibility());
		assertEquals(View.VISIBLE, web.findViewById(R.id.title_gone).getVisibility());
		View bar = web.getSupportFragmentManager().findFragmentById(R.id.title).getView();
		assertTrue(visibleTexts(bar).contains("购买页面"));
		ShadowWebView page = shadowOf(webView(web));
		assertEquals(url, page.getLastLoadedUrl());
		assertNull(page.getJavascriptInterface("android"));   // the shop's scripts get no bridge
		// Any received error swaps the page for NONET; the code -2 is simply one that the WebView
		// can report.
		page.getWebViewClient().onReceivedError(webView(web), -2, "host lookup", url);
		assertEquals(NONET, page.getLastLoadedUrl());
	}

	@Test
	public void aFailedOrStalledPageShowsTheNoNetworkPage() throws Exception {
		News news = article(1);
		WebActivity failed = open(news, "");
		shadowOf(webView(failed)).getWebViewClient().onReceivedError(webView(failed), -2, "x", news.article_url);
		assertEquals(NONET, shadowOf(webView(failed)).getLastLoadedUrl());

		WebActivity stalled = open(news, "");
		// One page stops at 10% and one at 20%. After ten seconds only the first counts as
		// stalled.
		shadowOf(webView(stalled)).getWebChromeClient().onProgressChanged(webView(stalled), 10);
		WebActivity slow = open(news, "");
		shadowOf(webView(slow)).getWebChromeClient().onProgressChanged(webView(slow), 20);
		idle(10000);
		assertEquals(NONET, shadowOf(webView(stalled)).getLastLoadedUrl());
		assertEquals(news.article_url, shadowOf(webView(slow)).getLastLoadedUrl());
	}

	@Test
	public void thePageScriptOpensGoodsAndPictures() throws Exception {
		WebActivity web = open(article(15), "");
		WebActivity.Scripte android = (WebActivity.Scripte) shadowOf(webView(web)).getJavascriptInterface("android");
		android.showProductDetail(17);
		Intent detail = shadowOf(web).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(17, detail.getIntExtra("goods_id", 0));
		android.openImages("[\"" + server.baseUrl() + "/img/a.png\",\"" + server.baseUrl() + "/img/b.png\"]", 1);
		Intent pictures = shadowOf(web).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/img/b.png", pictures.getStringArrayListExtra("urls").get(1));
		assertEquals(1, pictures.getIntExtra("index", 0));
	}

	@Test
	public void aLoggedInUserCollectsAndUncollectsOnThePhoneAndTheServer() throws Exception {
		User user = login();
		News news = article(2);
		WebActivity web = open(news, "");
		View like = web.findViewById(R.id.web_like_iv);
		// The like state is asked for only after login, so the request must carry this user's
		// auth.
		waitUntil("CHECK_NEWS", () -> user.auth.equals(param("/article/check", "auth")));
		assertEquals("2", param("/article/check", "article_id"));
		assertFalse(like.isSelected());

		like.performClick();
		assertTrue(like.isSelected());
		assertTrue(NewsDB.newInstance(app).isExist(news.article_title));
		// Each click updates NewsDB at once, while the server catches up asynchronously.
		waitUntil("operate 1", () -> server.collectedArticles(user.mobile).contains(2));

		like.performClick();
		assertFalse(like.isSelected());
		assertFalse(NewsDB.newInstance(app).isExist(news.article_title));
		waitUntil("operate 2", () -> !server.collectedArticles(user.mobile).contains(2));
		// The uncollect request is the last one recorded, and it carries operate 2, where the
		// collect carried 1.
		assertEquals("2", param("/article/collect", "operate"));
	}

	@Test
	public void theLikeStateComesFromThePhoneAndFromTheServer() throws Exception {
		News news = article(4);
		NewsDB.newInstance(app).add(news);
		// The map last recorded for collect; if the same instance is still there later, no collect
		// request was made meanwhile.
		Map<String, String> asked = server.lastParams("/article/collect");
		WebActivity kept = open(news, "");
		assertTrue(kept.findViewById(R.id.web_like_iv).isSelected());
		// The like comes from NewsDB alone here, because no user is logged in.
		kept.findViewById(R.id.web_like_iv).performClick();   // logged out: only the phone forgets it
		assertFalse(NewsDB.newInstance(app).isExist(news.article_title));
		idle(500);
		assertTrue(asked == server.lastParams("/article/collect"));

		User user = login();   // collected on another phone
		// Collects article 5 on the server directly, so only the server knows of it.
		call("/article/collect", "auth", user.auth, "article_id", "5", "operate", "1");
		View like = open(article(5), "").findViewById(R.id.web_like_iv);
		// The selection arrives only after the server's answer, so it is polled.
		waitUntil("the server's state", like::isSelected);
	}

	@Test
	public void sharesTheArticleOrTheGuideElseSaysSo() throws Exception {
		News news = article(1);
		WebActivity web = open(news, "");
		web.findViewById(R.id.web_share).performClick();
		Intent sent = chosen(web);
		assertEquals("分享", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(news.article_title + "\t" + news.share_url, sent.getStringExtra(Intent.EXTRA_TEXT));

		WebActivity guide = start(WebActivity.class, new Intent(app, WebActivity.class)
				.putExtra("url", news.article_url).putExtra("title", "购物指南")
				.putExtra("share_title", "手机壳选购指南").putExtra("share_url", news.share_url));
		guide.findViewById(R.id.web_share).performClick();
		assertEquals("手机壳选购指南\t" + news.share_url, chosen(guide).getStringExtra(Intent.EXTRA_TEXT));

		// Neither news nor share_title is given, so nothing is shared and a toast is shown.
		WebActivity shop = start(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", news.article_url));
		shop.findViewById(R.id.web_share).performClick();
		assertNull(shadowOf(shop).getNextStartedActivity());
		assertEquals("分享有误!", ShadowToast.getTextOfLatestToast());
	}

	private static Intent chosen(WebActivity web) {
		// Sharing goes through a chooser, and the share intent is its EXTRA_INTENT.
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private WebActivity open(News news, String title) {
		return start(WebActivity.class, new Intent(app, WebActivity.class).putExtra("news", news).putExtra("title", title));
	}

	private static WebView webView(WebActivity web) {
		return (WebView) ((ViewGroup) web.findViewById(R.id.ll_web)).getChildAt(0);
	}

	private static String text(WebActivity web, int id) {
		return ((TextView) web.findViewById(id)).getText().toString();
	}

	private static String param(String path, String name) {
		Map<String, String> p = server.lastParams(path);
		// null when that path was never requested.
		return p == null ? null : p.get(name);
	}

	/** The article as the server lists it. */
	private static News article(int id) throws Exception {
		// Walks the server's list from page 1 upward and returns the first article with that id.
		for (int page = 1; ; page++) {
			Results<News> list = new Gson().fromJson(call("/article/index", "page", "" + page),
					new TypeToken<Results<News>>() { }.getType());
			for (News n : list.data) {
				if (n.article_id == id) {
					return n;
				}
			}
		}
	}

	/** A new user logged in through the server's SMS login and stored as the app stores it. */
	private User login() throws Exception {
		// %04d pads the counter, so the first login is 13907310001.
		return member("1390731" + String.format("%04d", ++users));
	}
}
