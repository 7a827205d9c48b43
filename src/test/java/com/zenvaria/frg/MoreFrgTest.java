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
import com.zenvaria.bean.User;
import com.zenvaria.db.NewsDB;
import com.zenvaria.main.AboutUsActivity;
import com.zenvaria.main.CenterInfo;
import com.zenvaria.main.LoginActivity;
import com.zenvaria.main.MainActivity;
import com.zenvaria.main.MemberJobs;
import com.zenvaria.main.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Job: the More tab — account header, brand picture, price-drop mark and its rows. */
@Config(qualifiers = "h800dp")
public class MoreFrgTest extends MemberJobs {

	@Before
	public void xiaomi() {
		NewsDB.newInstance(app);
		ShadowBuild.setBrand("Xiaomi");
		app.getSharedPreferences("phone", Context.MODE_PRIVATE).edit().putString("brand", "Xiaomi").commit();
	}

	private MainActivity openMoreTab() throws Exception {
		final MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.tab4).performClick();
		waitUntil("the More tab", new Callable<Boolean>() {
			public Boolean call() {
				View list = main.findViewById(R.id.head_listview);
				return list != null && list.isShown() && ((ListView) list).getChildCount() > 6;
			}
		});
		return main;
	}

	@Test
	public void loggedOutShowsLoginTheBrandPictureAndTheRows() throws Exception {
		MainActivity main = openMoreTab();
		final ListView list = (ListView) main.findViewById(R.id.head_listview);
		TextView name = (TextView) main.findViewById(R.id.login_name);
		assertEquals("登录", name.getText().toString());
		assertEquals("[想买, 收藏, 检测新版本, 意见反馈, 关于我们, 分享给好友]",
				visibleTexts(list).toString().replace(", >", ""));
		final ImageView header = (ImageView) list.getChildAt(0);
		assertEquals(R.drawable.pinpai_default, shadowOf(header.getDrawable()).getCreatedFromResId());
		waitUntil("the brand picture from BRAND_BG", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(header.getDrawable()).getCreatedFromResId() != R.drawable.pinpai_default;
			}
		});
		assertEquals("Xiaomi", server.lastParams("/phone/brand_bg").get("brand"));

		name.performClick();
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		click(list, 1);
		assertEquals("想买 asks for a login", LoginActivity.class.getName(), next(main).getComponent().getClassName());
		click(list, 2);
		assertEquals("article", next(main).getStringExtra("mFrom"));
		click(list, 5);
		assertEquals(AboutUsActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void theCachedBrandPictureShowsUntilBrandBgNamesANewOne() throws Exception {
		File file = new File(MyApp.getInstance().getDownFileStorePath("/image/") + "old.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		app.getSharedPreferences("phone", Context.MODE_PRIVATE).edit()
				.putString("brand_img", server.baseUrl() + "/img/old.png").commit();
		MainActivity main = openMoreTab();
		final ImageView header = (ImageView) ((ListView) main.findViewById(R.id.head_listview)).getChildAt(0);
		assertEquals(7, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
		waitUntil("the new brand picture", new Callable<Boolean>() {
			public Boolean call() {
				return ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 480;
			}
		});
	}

	@Test
	public void shareTheAppOpensTheChooserWithTheAppsText() throws Exception {
		MainActivity main = openMoreTab();
		click((ListView) main.findViewById(R.id.head_listview), 6);
		Intent chooser = next(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("配件精选\thttp://m.appshop.example/index/app.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static Intent next(MainActivity main) {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void loggedInShowsTheNicknameAndMarksAPriceDrop() throws Exception {
		User user = member("13700000001");
		call("/want/operate", "auth", user.auth, "goods_id", "3", "operate", "1", "price", "10", "ismsg", "1");
		server.setGoodsPrice(3, 1.5);
		MainActivity main = openMoreTab();
		final ListView list = (ListView) main.findViewById(R.id.head_listview);
		assertEquals(user.nickname, ((TextView) main.findViewById(R.id.login_name)).getText().toString());
		waitUntil("the price-drop mark", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildAt(1).findViewById(R.id.want_down).getVisibility() == View.VISIBLE;
			}
		});
		main.findViewById(R.id.login_img).performClick();
		assertEquals(CenterInfo.class.getName(), next(main).getComponent().getClassName());
		click(list, 1);
		assertEquals("goods", next(main).getStringExtra("mFrom"));
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.want_down).getVisibility());
	}
}
