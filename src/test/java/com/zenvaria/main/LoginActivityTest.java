/*
 * Tests the SMS-code login against the test server. The @Before registers Inbox as the "sms"
 * provider and sets a line number, which the account field shows without its +86 prefix. The first
 * test asks for a code and reads the one the server issued. It delivers that code as an SMS
 * through sms(), so the activity fills in the code and logs in with no click on login. It then
 * checks the user row, the stored auth, the result code, and that locally kept collections reached
 * the server. Other tests cover the error messages, changing the number from CenterInfo, and the
 * agreement link.
 */
package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.zenvaria.JobTestBase;
import com.zenvaria.bean.News;
import com.zenvaria.bean.Product;
import com.zenvaria.bean.User;
import com.zenvaria.db.NewsDB;
import com.zenvaria.db.ProductDB;
import com.zenvaria.db.UserDB;
import com.zenvaria.util.AppUtils;
import com.zenvaria.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job: log in with an SMS code (and change the number from the profile); the user agreement. */
public class LoginActivityTest extends JobTestBase {

	/** The phone's SMS inbox: answers SmsObserver's query, newest first, and tells of each new SMS. */
	public static class Inbox extends ContentProvider {
		/**
		 * Bodies in arrival order; insert() appends and query() reads them back reversed.
		 */
		final List<String> bodies = new ArrayList<String>();

		@Override public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Builds a one-column cursor from the last body to the first, so [a, b] gives rows b
			// then a, newest first; the query arguments are ignored.
			MatrixCursor c = new MatrixCursor(new String[] { "body" });
			for (int i = bodies.size() - 1; i >= 0; i--) {
				c.addRow(new Object[] { bodies.get(i) });
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			bodies.add(values.getAsString("body"));
			getContext().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
			return uri;
		}

		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void phone() {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		// The account field later shows this number without its country code, 13800138000.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613800138000");
	}

	/**
	 * Set by each test before view() is used, since view() looks up ids in this activity.
	 */
	private LoginActivity login;

	/**
	 * Goes through the content resolver so Inbox.insert runs and fires the change notification, as
	 * a real incoming SMS would.
	 */
	private void sms(String body) {
		ContentValues v = new ContentValues();
		v.put("body", body);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	private TextView view(int id) {
		return (TextView) login.findViewById(id);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theSmsCodeLogsInSyncsTheLocalCollectionsAndCloses() throws Exception {
		News news = new News();
		news.article_id = 3;
		news.article_title = "钢化膜和水凝膜怎么选";
		news.collect_time = "1500000000";
		NewsDB.newInstance(app).add(news);
		Product product = new Product();
		product.goods_id = 5;
		ProductDB.newInstance(app).add(product);

		login = start(LoginActivity.class);
		assertEquals("13800138000", view(R.id.myAccount).getText().toString());
		TextView getcode = view(R.id.getcode);
		getcode.performClick();
		// Waits until the server has a code for this number and the sent-code toast is the latest
		// one.
		waitUntil("the code sent", () -> server.smsCode("13800138000") != null && "验证码已发送".equals(toast()));
		// The mobile number reaches the server DES-encoded, not as plain digits.
		assertEquals(AppUtils.DESencode("13800138000"), server.lastParams("/member/get_code").get("mobile"));
		// The countdown shows as digits followed by "s" while the button stays unclickable.
		waitUntil("the countdown", () -> getcode.getText().toString().matches("\\d+s") && !getcode.isClickable());

		String code = server.smsCode("13800138000");
		sms("【配件精选】您的验证码是" + code + "，5分钟内有效。");
		// Only the delivered SMS drives the login here; nothing clicks the login button.
		waitUntil("login, sync and close", login::isFinishing);
		assertEquals(code, view(R.id.code).getText().toString());
		assertEquals(AppUtils.DESencode(code), server.lastParams("/member/login").get("code"));
		User user = UserDB.newInstance(app).get();
		assertEquals("13800138000", user.mobile);
		assertEquals(user.auth, SharedPreferencesUtils.getString(app, "auth", null));
		assertEquals("同步成功！", toast());
		assertEquals(12, shadowOf(login).getResultCode());
		// Article 3 and goods 5 were kept only on the phone before login; after login they appear
		// on the server lists for this number.
		assertEquals("[3]", server.collectedArticles("13800138000").toString());
		assertEquals("[5]", server.wishList("13800138000").toString());
	}

	@Test
	public void emptyFieldsNoNetworkAndServerCodesShowTheirMessages() throws Exception {
		// With no line number the account field starts empty, which gives the empty-number toast.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
		login = start(LoginActivity.class);
		view(R.id.getcode).performClick();
		assertEquals("手机号不能为空", toast());
		view(R.id.myAccount).setText("13800138001");
		view(R.id.login).performClick();
		assertEquals("手机号和验证不能为空", toast());

		setOnline(false);
		view(R.id.getcode).performClick();
		assertEquals("网络不给力,请检查网络设置", toast());
		setOnline(true);

		// A seven-digit number is rejected by the server, and its message lands in the newuser
		// TextView, not a toast.
		view(R.id.myAccount).setText("1380013");
		view(R.id.getcode).performClick();
		waitUntil("the server's message", () -> "手机号码不正确".equals(view(R.id.newuser).getText().toString()));
		view(R.id.myAccount).setText("13800138001");
		view(R.id.code).setText("000000");
		view(R.id.login).performClick();
		waitUntil("the server's message", () -> "验证码错误".equals(view(R.id.newuser).getText().toString()));
		// A wrong code leaves the screen open and stores no user.
		assertFalse(login.isFinishing());
		assertNull(UserDB.newInstance(app).get());
	}

	@Test
	public void fromTheProfileItChangesTheNumber() throws Exception {
		member("13800138002");
		CenterInfo center = start(CenterInfo.class);
		center.findViewById(R.id.phonenum).performClick();
		// Peeks rather than takes, keeping the intent so it can be handed back to CenterInfo with
		// the result below.
		Intent asked = shadowOf(center).peekNextStartedActivity();
		login = follow(center, LoginActivity.class);
		assertEquals("更换手机号", view(R.id.title_).getText().toString());
		assertEquals("确定", view(R.id.login).getText().toString());
		view(R.id.myAccount).setText("13800138003");
		view(R.id.getcode).performClick();
		waitUntil("the code", () -> server.smsCode("13800138003") != null);
		view(R.id.code).setText(server.smsCode("13800138003"));
		view(R.id.login).performClick();
		waitUntil("the number changed", login::isFinishing);
		assertEquals("13800138003", server.lastParams("/member/mobile").get("mobile"));
		// The account moves to the new number with its nickname, and the old number no longer has
		// a user.
		assertEquals("the member's own account moved", "用户8002", server.user("13800138003").get("nickname"));
		assertNull(server.user("13800138002"));
		// Hands LoginActivity's result code and intent back to CenterInfo by hand, so its number
		// field can update.
		shadowOf(center).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("13800138003", ((TextView) center.findViewById(R.id.phonenum_tv)).getText().toString());
	}

	@Test
	public void theAgreementLinkOpensTheAgreement() throws Exception {
		login = start(LoginActivity.class);
		view(R.id.useragreement).performClick();
		UseragreementActivity agreement = follow(login, UseragreementActivity.class);
		assertTrue(((TextView) agreement.findViewById(R.id.user_agreement)).getText().length() > 0);
	}
}
