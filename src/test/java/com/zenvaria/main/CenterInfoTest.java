/*
 * Tests the CenterInfo profile screen against the stub server and the local UserDB. text reads a
 * TextView on the screen, and toast builds a wait condition on the latest toast. popup taps a row,
 * takes the PopupWindow the shadow application last recorded, types a nickname if one is given and
 * taps the listed views in order. Each test logs in with member, or writes a user straight into
 * UserDB, before starting the activity.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvaria.JobTestBase;
import com.zenvaria.bean.News;
import com.zenvaria.bean.Product;
import com.zenvaria.bean.User;
import com.zenvaria.db.NewsDB;
import com.zenvaria.db.ProductDB;
import com.zenvaria.db.UserDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Job: the profile — USER_INFO, nickname and sex edits, back and log out. */
public class CenterInfoTest extends JobTestBase {
	private CenterInfo center;

	private String text(int id) {
		return ((TextView) center.findViewById(id)).getText().toString();
	}

	private static Callable<Boolean> toast(String text) {
		return () -> text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Opens the nickname (or sex) popup, types the nickname (if one is given) and taps the views. */
	private void popup(int row, String nickname, int... taps) {
		center.findViewById(row).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// The popup must be showing, or the taps below would act on a popup that is already gone.
		assertTrue(popup.isShowing());
		View pop = popup.getContentView();
		if (nickname != null) {
			((EditText) pop.findViewById(R.id.pop_name)).setText(nickname);
		}
		for (int id : taps) {
			pop.findViewById(id).performClick();
		}
	}

	@Test
	public void showsTheServersProfileAndEditsNicknameAndSex() throws Exception {
		User user = member("13600000001");
		// The server's profile is changed first, so the values the screen shows must come from its
		// USER_INFO answer; sex code 1 is expected as the male label.
		call("/member/edit", "auth", user.auth, "nickname", "小明", "sex", "1");
		center = start(CenterInfo.class);
		waitUntil("the profile from USER_INFO", () -> "小明".equals(text(R.id.nickname_tv)));
		assertEquals("男", text(R.id.sex_tv));
		assertEquals("13600000001", text(R.id.phonenum_tv));

		popup(R.id.nickname, "阿强", R.id.pop_ok);
		waitUntil("the nickname saved", toast("修改成功！"));
		assertEquals("阿强", server.user("13600000001").get("nickname"));
		assertEquals("阿强", UserDB.user.nickname);

		popup(R.id.sex, null);
		// Dismissing without a tap must still restore the window alpha that the popup dimmed.
		shadowOf(app).getLatestPopupWindow().dismiss();   // as the back key does: the dimming lifts
		assertEquals(1f, center.getWindow().getAttributes().alpha, 0f);
		popup(R.id.sex, null, R.id.pop_girl, R.id.pop_ok);
		assertEquals("女", text(R.id.sex_tv));
		// Choosing the girl view stores sex code 2 on the server.
		waitUntil("the sex saved", () -> Integer.valueOf(2).equals(server.user("13600000001").get("sex")));

		center.findViewById(R.id.back).performClick();
		// Back finishes with result code 12 and returns the current nickname in the centerInfo
		// extra.
		assertEquals(12, shadowOf(center).getResultCode());
		assertEquals("阿强", shadowOf(center).getResultIntent().getStringExtra("centerInfo"));
	}

	@Test
	public void anEmptyOrUnchangedNicknameIsNotSentAndARefusedEditSaysSo() throws Exception {
		// A user whose auth the server refuses, so an edit that gets past the local checks reaches
		// the server and fails.
		User stale = new User();
		stale.auth = "no-longer-valid";
		stale.nickname = "老王";
		UserDB.newInstance(app).add(stale);
		center = start(CenterInfo.class);
		// With nothing typed, the field keeps what the popup put there, and the screen reports the
		// nickname as unchanged without sending it.
		popup(R.id.nickname, null, R.id.pop_ok);
		assertEquals("昵称没有修改", ShadowToast.getTextOfLatestToast());
		popup(R.id.nickname, "", R.id.pop_ok);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		popup(R.id.nickname, "小王", R.id.pop_ok);
		waitUntil("the refusal", toast("修改失败！"));

		// Offline, the sex edit only shows the network toast.
		setOnline(false);
		popup(R.id.sex, null, R.id.pop_ok);
		assertEquals("网络不给力,请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutEmptiesTheLocalStores() throws Exception {
		// All three local stores are filled first, so log out must empty each one.
		member("13600000002");
		News news = new News();
		news.article_title = "快充协议一文看懂";
		NewsDB.newInstance(app).add(news);
		ProductDB.newInstance(app).add(new Product());
		center = start(CenterInfo.class);
		center.findViewById(R.id.exit).performClick();
		assertTrue(center.isFinishing());
		assertEquals(12, shadowOf(center).getResultCode());
		assertNull(UserDB.user);
		assertNull(UserDB.newInstance(app).get());
		assertEquals(0, NewsDB.newInstance(app).getAll().size());
		assertEquals(0, ProductDB.newInstance(app).getAll().size());
	}
}
