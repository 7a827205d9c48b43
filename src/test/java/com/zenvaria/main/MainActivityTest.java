/*
 * Tests MainActivity's four bottom tabs. home() starts the activity and waits for goods in the
 * home grid, and tap() clicks a view and idles 100 ms so the fragment switch lands. The first test
 * switches through the tabs, then re-taps a shown tab. It detects each reload as a new params map
 * from server.lastParams for that path. Other tests time the double back-press exit and check that
 * the shown tab survives activity recreation.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zenvaria.JobTestBase;
import com.zenvaria.frg.FenLeiFrg;
import com.zenvaria.frg.FindListFragment;
import com.zenvaria.frg.MainFragment;
import com.zenvaria.frg.MoreFrg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Issue 7, job 3: MainActivity's four tabs, refresh on re-tap, back to exit, the tab kept on recreation. */
public class MainActivityTest extends JobTestBase {

	/**
	 * Waiting for grid children means the home fragment has loaded its first goods before any test
	 * acts.
	 */
	private MainActivity home() throws Exception {
		final MainActivity main = start(MainActivity.class);
		final GridView goods = (GridView) main.findViewById(R.id.myGridView);
		waitUntil("the home goods", () -> goods.getChildCount() > 0);
		return main;
	}

	private static void tap(MainActivity main, int id) {
		main.findViewById(id).performClick();
		idle(100);
	}

	@Test
	public void theFourTabsSwitchAndATapOnTheShownTabRefreshesIt() throws Exception {
		final MainActivity main = home();
		View searchBox = main.findViewById(R.id.search_content);
		View scroll = ((com.zenvaria.pulltorefresh.PullToRefreshScrollView) main
				.findViewById(R.id.staggeredGridView)).getRefreshableView();
		idle(1000);
		assertEquals("home opens at the top", 0, scroll.getScrollY());
		// The search box counts as full when its width exceeds four times its height, e.g. 400×80
		// passes and 300×80 does not.
		assertTrue("with the full search box", searchBox.getWidth() > 4 * searchBox.getHeight());
		assertTrue(main.getVisibleFragment() instanceof MainFragment);
		assertTrue(main.findViewById(R.id.tab1).isSelected());

		tap(main, R.id.tab2);
		assertTrue(main.getVisibleFragment() instanceof FenLeiFrg);
		assertTrue(main.findViewById(R.id.tab2).isSelected());
		assertFalse(main.findViewById(R.id.tab1).isSelected());
		assertTrue(searchBox.isShown());
		tap(main, R.id.tab3);
		assertTrue(main.getVisibleFragment() instanceof FindListFragment);
		assertFalse(searchBox.isShown());
		tap(main, R.id.tab4);
		assertTrue(main.getVisibleFragment() instanceof MoreFrg);
		assertTrue(main.findViewById(R.id.tab4).isSelected());
		tap(main, R.id.tab1);
		assertTrue(main.getVisibleFragment() instanceof MainFragment);
		assertTrue(searchBox.isShown());

		// the home tab again: banners and goods are asked for anew and the page goes back to the top
		final Map<String, String> banners = server.lastParams("/banner/index");
		final Map<String, String> goods = server.lastParams("/goods/featured");
		// Scrolls down first so the re-tap can be seen to return the page to the top.
		scroll.scrollTo(0, 300);
		tap(main, R.id.tab1);
		assertEquals(0, scroll.getScrollY());
		waitUntil("the banners asked again", () -> server.lastParams("/banner/index") != banners);
		waitUntil("the goods asked again", () -> server.lastParams("/goods/featured") != goods);
		// The refreshed goods request starts again at page 1.
		assertEquals("1", server.lastParams("/goods/featured").get("page"));
		idle(1000);
		assertEquals("still at the top after the reload", 0, scroll.getScrollY());

		// the discover tab again: its articles are asked for anew
		tap(main, R.id.tab3);
		final Map<String, String> articles = server.lastParams("/article/index");
		tap(main, R.id.tab3);
		waitUntil("the articles asked again", () -> server.lastParams("/article/index") != articles);
	}

	@Test
	public void backTwiceWithinTwoSecondsExitsAfterTheToast() throws Exception {
		MainActivity main = home();
		main.onBackPressed();
		assertTrue(ShadowToast.showedToast("再按一次退出程序"));
		assertFalse(main.isFinishing());
		Thread.sleep(2100); // the app times the presses by the wall clock, which the looper does not move
		main.onBackPressed();
		// A press after more than two seconds counts as a first press again, so a second toast
		// shows instead of exiting.
		assertEquals("too late: the toast again", 2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// Within two seconds of the previous press, this one finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theTabShownSurvivesRecreation() throws Exception {
		// Built through a controller rather than start(), so recreate() and the explicit teardown
		// are available.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup();
		try {
			idle(100);
			tap(c.get(), R.id.tab3);
			c.recreate();
			idle(100);
			MainActivity again = c.get();
			assertTrue(again.getVisibleFragment() instanceof FindListFragment);
			assertTrue(again.findViewById(R.id.tab3).isSelected());
			assertFalse(again.findViewById(R.id.tab1).isSelected());
			assertFalse(again.findViewById(R.id.search_content).isShown());
		} finally {
			// Tears the activity down even when an assertion fails, then idles so its pending work
			// drains before the next test.
			c.pause().stop().destroy();
			idle(200);
		}
	}
}
