/*
 * Drives the More tab of MainActivity and checks its header, its rows and the activities that its
 * taps start. Each test opens the tab through openMoreTabUnanswered, which stops the Volley queue
 * before clicking the tab, so the first screen shows only what the app holds locally. openMoreTab
 * then restarts the queue, and the stub server's answers arrive. The click and row helpers tap a
 * view or a list row and return the next started intent the shadow recorded, or null if none. The
 * list field is assigned inside the wait condition, so header and row work only after the tab has
 * been opened.
 */
package com.zenvaria.frg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaria.app.MyApp;
import com.zenvaria.app.MyVolley;
import com.zenvaria.bean.User;
import com.zenvaria.main.AboutUsActivity;
import com.zenvaria.main.CenterInfo;
import com.zenvaria.main.LoginActivity;
import com.zenvaria.main.MainActivity;
import com.zenvaria.JobTestBase;
import com.zenvaria.main.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.FileOutputStream;

/** Jobs: the More tab (account header, brand picture, price-drop mark, rows) and sharing the app. */
@Config(qualifiers = "h800dp")
public class MoreFrgTest extends JobTestBase {
	private MainActivity main;
	private ListView list;

	/**
	 * Sets the device brand both in Build and in the "phone" preferences before each test, because
	 * the brand picture request is expected to carry it.
	 */
	@Before
	public void xiaomi() {
		ShadowBuild.setBrand("Xiaomi");
		// commit writes synchronously, so the value is in place before the activity reads it.
		app.getSharedPreferences("phone", Context.MODE_PRIVATE).edit().putString("brand", "Xiaomi").commit();
	}

	private void openMoreTab() throws Exception {
		openMoreTabUnanswered();
		// Restarting the queue releases the held requests, so the stub server's answers reach the
		// tab.
		MyVolley.getRequestQueue().start();
	}

	/** Opens the More tab with the network held: nothing has answered yet. */
	private void openMoreTabUnanswered() throws Exception {
		main = start(MainActivity.class);
		// Requests queued from here on wait, so the tab's first state comes only from local data.
		MyVolley.getRequestQueue().stop();
		main.findViewById(R.id.tab4).performClick();
		// The list is looked up again on each poll because it may not exist until the fragment is
		// attached; more than six children means the header at index 0 and the rows 1 to 6 used
		// below are all laid out.
		waitUntil("the More tab", () -> (list = (ListView) main.findViewById(R.id.head_listview)) != null
				&& list.isShown() && list.getChildCount() > 6);
	}

	private Intent click(View v) {
		v.performClick();
		// getNextStartedActivity removes the intent it returns, so each tap reads only the start
		// that it caused.
		return shadowOf(main).getNextStartedActivity();
	}

	private Intent row(int position) {
		// The position doubles as the item id, which is enough for the list's click listener.
		list.performItemClick(list.getChildAt(position), position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	private ImageView header() {
		// Child 0 of the list is the header image that holds the brand picture.
		return (ImageView) list.getChildAt(0);
	}

	@Test
	public void loggedOutShowsLoginTheBrandPictureAndTheRows() throws Exception {
		openMoreTab();
		TextView name = (TextView) main.findViewById(R.id.login_name);
		assertEquals("登录", name.getText().toString());
		// The replace drops the arrow text each row shows, leaving only the row labels.
		assertEquals("[想买, 收藏, 检测新版本, 意见反馈, 关于我们, 分享给好友]",
				visibleTexts(list).toString().replace(", >", ""));
		// Before the brand picture arrives, the header shows the default resource.
		assertEquals(R.drawable.pinpai_default, shadowOf(header().getDrawable()).getCreatedFromResId());
		waitUntil("the brand picture from BRAND_BG",
				() -> shadowOf(header().getDrawable()).getCreatedFromResId() != R.drawable.pinpai_default);
		assertEquals("Xiaomi", server.lastParams("/phone/brand_bg").get("brand"));

		assertEquals(LoginActivity.class.getName(), click(name).getComponent().getClassName());
		assertEquals("想买 asks for a login", LoginActivity.class.getName(), row(1).getComponent().getClassName());
		assertEquals("article", row(2).getStringExtra("mFrom"));
		assertEquals(AboutUsActivity.class.getName(), row(5).getComponent().getClassName());
	}

	@Test
	public void loggedInShowsTheNicknameAndMarksAPriceDrop() throws Exception {
		User user = member("13700000001");
		// Wants goods 3 at price 10 with notification on; the server price of 1.5 below is lower,
		// which is the drop the mark should show.
		call("/want/operate", "auth", user.auth, "goods_id", "3", "operate", "1", "price", "10", "ismsg", "1");
		server.setGoodsPrice(3, 1.5);
		openMoreTab();
		assertEquals(user.nickname, ((TextView) main.findViewById(R.id.login_name)).getText().toString());
		View mark = list.getChildAt(1).findViewById(R.id.want_down);
		waitUntil("the price-drop mark", () -> mark.getVisibility() == View.VISIBLE);
		assertEquals(CenterInfo.class.getName(), click(main.findViewById(R.id.login_img)).getComponent().getClassName());
		assertEquals("goods", row(1).getStringExtra("mFrom"));
		// Opening the want list from row 1 clears the mark.
		assertEquals(View.GONE, mark.getVisibility());
	}

	@Test
	public void theCachedBrandPictureShowsUntilBrandBgNamesANewOne() throws Exception {
		// Writes a 7x3 PNG into the app's image store under the name that ends the URL saved in
		// brand_img, so the tab can find a cached file before the network answers.
		FileOutputStream out = new FileOutputStream(MyApp.getInstance().getDownFileStorePath("/image/") + "old.png");
		Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		app.getSharedPreferences("phone", Context.MODE_PRIVATE).edit()
				.putString("brand_img", server.baseUrl() + "/img/old.png").commit();
		openMoreTabUnanswered();   // the network is slow: the tab opens before BRAND_BG answers
		// A width of 7 proves the cached file is shown, not the default resource.
		assertEquals(7, ((BitmapDrawable) header().getDrawable()).getBitmap().getWidth());
		MyVolley.getRequestQueue().start();
		// 480 is the width of the picture the stub server returns, so the header has switched to
		// the new one.
		waitUntil("the new brand picture", () -> ((BitmapDrawable) header().getDrawable()).getBitmap().getWidth() == 480);
	}

	@Test
	public void theBrandPictureIsKeptAndShownAtOnceOnTheNextVisit() throws Exception {
		openMoreTab();
		waitUntil("the brand picture from BRAND_BG",
				() -> shadowOf(header().getDrawable()).getCreatedFromResId() != R.drawable.pinpai_default);
		// The queue stays stopped, so the 480-wide picture can come only from what the first visit
		// stored.
		openMoreTabUnanswered();   // offline this time: the picture can only come from what the first visit kept
		assertEquals(480, ((BitmapDrawable) header().getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void shareTheAppOpensTheChooserWithTheAppsText() throws Exception {
		openMoreTab();
		// Row 6 is the share row; the tap starts a chooser wrapping a SEND intent.
		Intent chooser = row(6);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("配件精选\thttp://m.appshop.example/index/app.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
