/*
 * Tests the first-run guide. The first test starts it with no stored prefs and moves the pager
 * across its three pages, checking that the start button shows only on the last page. After the
 * click it checks that MainActivity opens and that "firstrun" and "versioncode" were written. The
 * second test seeds those prefs so the guide is skipped, then lowers the stored version by one so
 * the guide shows again. installedVersion() supplies the value that both tests compare the stored
 * "versioncode" against.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenvaria.JobTestBase;
import com.zenvaria.util.SharedPreferencesUtils;

import org.junit.Test;

/** Issue 7, job 2: the first-run guide. */
public class GuideActivityTest extends JobTestBase {

	/**
	 * Reads versionCode from the package manager for the running app, so expected values follow
	 * whatever the build declares instead of a fixed number.
	 */
	private int installedVersion() throws Exception {
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
	}

	/** First run: three pages, the start button only on the last; it leads to MainActivity. */
	@Test
	public void firstRunShowsThreePagesAndStartsOnTheLast() throws Exception {
		GuideActivity guide = start(GuideActivity.class);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_vp);
		View startButton = guide.findViewById(R.id.start);
		assertEquals(3, pages.getAdapter().getCount());
		assertFalse(startButton.isShown());
		// Smooth-scrolls to the middle page; the idle that follows lets the page change settle
		// before isShown() is checked.
		pages.setCurrentItem(1, true);
		idle(500);
		assertFalse(startButton.isShown());
		pages.setCurrentItem(2, true);
		idle(500);
		assertTrue(startButton.isShown());

		startButton.performClick();
		assertTrue(guide.isFinishing());
		follow(guide, MainActivity.class);
		// The default is true, so a missing key fails the assertion; only an explicit false write
		// passes.
		assertFalse(SharedPreferencesUtils.getBoolean(app, "firstrun", true));
		assertEquals(installedVersion(), SharedPreferencesUtils.getInt(app, "versioncode", 0));
	}

	/** Seen at this version it is skipped; after an upgrade it shows again. */
	@Test
	public void skippedAtTheSameVersionShownAgainAfterAnUpgrade() throws Exception {
		// Seeds the "already seen at this version" state: firstrun false and the stored version
		// equal to the installed one.
		SharedPreferencesUtils.saveBoolean(app, "firstrun", false);
		SharedPreferencesUtils.saveInt(app, "versioncode", installedVersion());
		GuideActivity skipped = start(GuideActivity.class);
		assertTrue(skipped.isFinishing());
		// A null adapter shows the skipped guide finished without ever filling its pager.
		assertEquals(null, ((ViewPager) skipped.findViewById(R.id.guide_vp)).getAdapter());
		follow(skipped, MainActivity.class);

		// A stored version one below the installed one stands for an upgrade, e.g. installed 5 and
		// stored 4.
		SharedPreferencesUtils.saveInt(app, "versioncode", installedVersion() - 1);
		GuideActivity upgraded = start(GuideActivity.class);
		assertFalse(upgraded.isFinishing());
		assertEquals(3, ((ViewPager) upgraded.findViewById(R.id.guide_vp)).getAdapter().getCount());
		// Showing the guide after the upgrade writes the installed version back.
		assertEquals(installedVersion(), SharedPreferencesUtils.getInt(app, "versioncode", 0));
	}
}
