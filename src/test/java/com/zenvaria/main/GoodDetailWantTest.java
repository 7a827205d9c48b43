/*
 * Robolectric tests of the wish list heart on the goods detail. The heart lives in the first row
 * of the share list; its text colour shows whether the product is wished. The like helper taps it
 * and returns the price dialog it opens. Tests check what the stub server records at /want/operate
 * and in a member's wish list, and they cover the login round trip, confirm, cancel, and a refused
 * auth.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaria.bean.User;
import com.zenvaria.db.UserDB;
import com.zenvaria.frg.DescFrg;
import com.zenvaria.util.DiaLogUtils;
import com.zenvaria.view.DescView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** 想买 (the wish list) from the goods detail's heart. */
public class GoodDetailWantTest extends GoodDetailTestBase {
	/**
	 * ARGB text colours of the heart: RED once the product is wished, GREY otherwise.
	 */
	private static final int RED = 0xffe01d19, GREY = 0xff333333;

	private static View likeRow(GoodDetailActivity a) {
		return ((ListView) a.findViewById(R.id.share_listview)).getChildAt(0);
	}

	private static int heartColour(GoodDetailActivity a) {
		return ((TextView) likeRow(a).findViewById(R.id.tv_like)).getCurrentTextColor();
	}

	/** Taps the heart and returns the price dialog it opens. */
	private static DiaLogUtils like(GoodDetailActivity a) {
		// The idle lets the dialog show. The latest dialog is cast to DiaLogUtils, so another
		// dialog type would fail with a ClassCastException.
		likeRow(a).findViewById(R.id.ll_product_like).performClick();
		idle(100);
		return (DiaLogUtils) ShadowDialog.getLatestDialog();
	}

	@Test
	public void notSignedInTheHeartAsksForLoginAndTheDetailReloadsAfterIt() throws Exception {
		GoodDetailActivity a = open(1);
		// The description's child count and the loaded chart are captured before login, so the
		// reload can be checked for duplicated pictures and extra chart pages.
		DescView desc = (DescView) page(a, DescFrg.class).getView().findViewById(R.id.desc);
		ViewPager chart = (ViewPager) a.findViewById(R.id.viewpager_chartline);
		waitUntil("the chart", () -> chart.getAdapter() != null);
		int pictures = desc.getChildCount();

		// With nobody signed in, the heart starts LoginActivity for a result with request code 10
		// instead of opening the price dialog.
		likeRow(a).findViewById(R.id.ll_product_like).performClick();
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(10, login.requestCode);

		final String auth = member("13800001001").auth;
		Object shown = a.getIntent().getSerializableExtra("product");
		// Result code 12 must make the detail reload; the reload puts a new product object in the
		// Intent, which is why the wait compares references.
		shadowOf(a).receiveResult(login.intent, 12, new Intent());
		waitUntil("the detail again", () -> a.getIntent().getSerializableExtra("product") != shown);
		assertEquals(auth, server.lastParams("/goods/detail").get("auth"));
		idle(1500); // the chart asks 1 s after a product comes
		// A real-time sleep lets the server thread answer, and the following idle runs the
		// callbacks it posted.
		Thread.sleep(500);
		idle(100);
		assertEquals("the description once", pictures, desc.getChildCount());
		assertEquals("the chart's one newest page", 1, chart.getAdapter().getCount());
		assertEquals("0", server.lastParams("/goods/compare").get("endtime"));
	}

	@Test
	public void likingSendsTheWishedPriceAndUnlikingRemovesIt() throws Exception {
		// The member is signed in before open, so the very first detail request already carries
		// the auth.
		final String auth = member("13800001002").auth;
		GoodDetailActivity a = open(1);
		assertEquals(auth, server.lastParams("/goods/detail").get("auth"));

		DiaLogUtils dialog = like(a);
		// The dialog suggests ￥26.1. Tapping dwp_msg makes the request send ismsg=1, and operate
		// "1" adds the wish.
		assertEquals("￥26.1", ((TextView) dialog.findViewById(R.id.dwp_price)).getText().toString());
		dialog.findViewById(R.id.dwp_msg).performClick();
		dialog.findViewById(R.id.dwp_confirm).performClick();
		waitUntil("the wish", () -> server.wishList("13800001002").equals(Arrays.asList(1)));
		Map<String, String> sent = server.lastParams("/want/operate");
		assertEquals("1", sent.get("operate"));
		assertEquals("26.1", sent.get("price"));
		assertEquals("1", sent.get("ismsg"));
		assertEquals(auth, sent.get("auth"));
		idle(100);
		assertEquals(RED, heartColour(a));

		// Tapping a wished heart removes the wish with operate "2"; no dialog has to be confirmed.
		likeRow(a).findViewById(R.id.ll_product_like).performClick();
		waitUntil("the wish removed", () -> server.wishList("13800001002").isEmpty());
		assertEquals("2", server.lastParams("/want/operate").get("operate"));
		assertEquals(GREY, heartColour(a));
	}

	@Test
	public void cancellingThePriceSendsNothing() throws Exception {
		member("13800001003");
		GoodDetailActivity a = open(1);
		// The same map instance afterwards means no new /want/operate request was recorded. If
		// none was ever sent, both are null and the assertion still holds.
		Map<String, String> before = server.lastParams("/want/operate");

		like(a).findViewById(R.id.dwp_cancel).performClick();
		idle(500);
		assertSame(before, server.lastParams("/want/operate"));
		assertEquals(GREY, heartColour(a));
	}

	@Test
	public void aRefusedWishUndoesTheHeart() throws Exception {
		// The stored user has an auth the server does not accept, so the wish request is refused.
		User stale = new User();
		stale.mobile = "13800001004";
		stale.auth = "no-longer-valid";
		UserDB.newInstance(app).add(stale);
		final GoodDetailActivity a = open(1);

		like(a).findViewById(R.id.dwp_confirm).performClick();
		// The refusal is shown as this network toast; the heart must then go back to grey and the
		// server list must stay empty.
		waitUntil("the refusal", () -> "网络异常，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		idle(100);
		assertEquals(GREY, heartColour(a));
		assertEquals(Collections.emptyList(), server.wishList("13800001004"));
	}
}
