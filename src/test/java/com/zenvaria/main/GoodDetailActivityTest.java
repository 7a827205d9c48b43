/*
 * Tests GoodDetailActivity against the stub server's goods 1 and against an id the server does not
 * know. Most tests reach a loaded screen through open, inherited from GoodDetailTestBase, then
 * read pages of the activity's view pager with page and find labelled views with text. Taps are
 * checked through the intents the shadow records and through ProductDB, the local store that
 * collecting writes to.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaria.db.ProductDB;
import com.zenvaria.frg.CanShuFrg;
import com.zenvaria.frg.DescFrg;
import com.zenvaria.frg.GoodDetailBaseFrg;
import com.zenvaria.view.DescView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The goods detail: opening it, its description and specs pages, collecting and sharing. */
public class GoodDetailActivityTest extends GoodDetailTestBase {

	@Test
	public void opensTheProductWithPicturesNameAndBuyBar() throws Exception {
		GoodDetailActivity a = open(1);

		assertEquals("1", server.lastParams("/goods/detail").get("goods_id"));
		// No member is logged in, so the detail request carries no auth.
		assertNull(server.lastParams("/goods/detail").get("auth"));
		List<String> texts = visibleTexts(page(a, GoodDetailBaseFrg.class).getView());
		assertTrue(texts.toString(), texts.contains("酷壳 小米手机壳 磨砂防摔保护套"));
		assertEquals("1", ((TextView) a.findViewById(R.id.tv_position)).getText().toString());
		// "1" over "/3" means the first of three pictures is shown.
		assertEquals("/3", ((TextView) a.findViewById(R.id.tv_position_base)).getText().toString());
		assertTrue(a.findViewById(R.id.buy_layout).isShown());
		assertEquals("￥29.0", ((TextView) a.findViewById(R.id.price)).getText().toString());
		assertFalse(a.findViewById(R.id.load_gif).isShown());

		a.findViewById(R.id.buy).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), buy.getComponent().getClassName());
		// Only the end of the URL is checked, since the host part comes from the test server.
		assertTrue(buy.getStringExtra("url"), buy.getStringExtra("url").endsWith("/page/shop/yhd.html?goods_id=1&id=100010"));
	}

	@Test
	public void anUnknownProductShowsNothingAndCannotBeCollected() throws Exception {
		Intent intent = new Intent(app, GoodDetailActivity.class);
		// 9999 is an id the stub server does not know; the test waits for the loader to hide
		// instead of waiting for content.
		intent.putExtra("goods_id", 9999);
		final GoodDetailActivity a = start(GoodDetailActivity.class, intent);
		waitUntil("the answer", () -> !a.findViewById(R.id.load_gif).isShown());

		assertFalse(a.findViewById(R.id.buy_layout).isShown());
		assertEquals("", ((TextView) a.findViewById(R.id.goods_name)).getText().toString());
		text(a.getWindow().getDecorView(), "收藏").performClick();
		// No toast and an empty ProductDB show that collecting is ignored when no product has
		// loaded.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(ProductDB.newInstance(app).getAll().isEmpty());
	}

	@Test
	public void descriptionTabShowsTheImagesAndSpecsTabTheAttributes() throws Exception {
		GoodDetailActivity a = open(1);

		text(a.getWindow().getDecorView(), "详情").performClick();
		idle(100);
		// The description tab selects pager page 1, and the specs tab below selects page 2.
		assertEquals(1, a.frg.viewPager.getCurrentItem());
		DescView desc = (DescView) page(a, DescFrg.class).getView().findViewById(R.id.desc);
		assertEquals("the text item is left out", 2, desc.getChildCount());

		text(a.getWindow().getDecorView(), "参数").performClick();
		idle(100);
		assertEquals(2, a.frg.viewPager.getCurrentItem());
		ListView table = (ListView) page(a, CanShuFrg.class).getView().findViewById(R.id.table);
		assertEquals(3, table.getAdapter().getCount());
		// The visible texts alternate between attribute name and value across the three rows.
		assertEquals("[品牌, 酷壳, 材质, TPU, 工艺, 磨砂]", visibleTexts(table).toString());
	}

	@Test
	public void collectButtonAddsThenRemovesTheProduct() throws Exception {
		// Logs in before opening, so the collect tap runs for a member.
		member("13800001011");
		GoodDetailActivity a = open(1);
		TextView collect = text(a.getWindow().getDecorView(), "收藏");

		collect.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(collect.isSelected());
		assertTrue(ProductDB.newInstance(app).isExist(1));
		// The collection list opened with mFrom "goods" shows the newly collected product first.
		MyCollectionActivity wants = start(MyCollectionActivity.class,
				new Intent(app, MyCollectionActivity.class).putExtra("mFrom", "goods"));
		assertEquals("酷壳 小米手机壳 磨砂防摔保护套", visibleTexts(wants.findViewById(R.id.lv)).get(0));

		collect.performClick();
		// A second tap removes the product and shows the other toast text.
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
		assertFalse(collect.isSelected());
		assertFalse(ProductDB.newInstance(app).isExist(1));
	}

	@Test
	public void shareSendsBrandNameAndTheFirstShopLink() throws Exception {
		GoodDetailActivity a = open(1);
		View share = a.findViewById(R.id.ll_product_share);

		share.performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("酷壳", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text is the product name, a tab, then the first shop link.
		assertTrue(text, text.startsWith("酷壳 小米手机壳 磨砂防摔保护套\thttp://"));
		assertTrue(text, text.endsWith("/page/shop/yhd.html?goods_id=1&id=100010"));
	}
}
