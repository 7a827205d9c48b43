package com.zenvaria.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zenvaria.JobTestBase;
import com.zenvaria.bean.User;
import com.zenvaria.db.UserDB;
import com.zenvaria.util.AppUtils;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** What the goods detail tests share: opening the detail as a grid cell does, its pages, a signed-in user. */
public abstract class GoodDetailTestBase extends JobTestBase {

	/** Starts the detail as GoodsAdapter's cells do and waits for the product to be shown. */
	protected GoodDetailActivity open(int goodsId) throws Exception {
		Intent intent = new Intent(app, GoodDetailActivity.class);
		intent.putExtra("goods_id", goodsId);
		final GoodDetailActivity a = start(GoodDetailActivity.class, intent);
		waitUntil("the product", () -> a.getIntent().getSerializableExtra("product") != null);
		idle(100);
		return a;
	}

	/** The page fragment of that class in the detail's pager. */
	protected static <T extends Fragment> T page(GoodDetailActivity a, Class<T> cls) {
		for (Fragment f : a.frg.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** The first shown view under root whose text is text. */
	protected static TextView text(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
				&& root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = text(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Signs mobile in through the server's own SMS-code flow and stores the user as LoginActivity
	 * does (UserDB). Returns the auth.
	 */
	protected String signIn(String mobile) throws Exception {
		post("/member/get_code", "mobile=" + URLEncoder.encode(AppUtils.DESencode(mobile), "UTF-8"));
		String answer = post("/member/login", "mobile=" + mobile + "&code="
				+ URLEncoder.encode(AppUtils.DESencode(server.smsCode(mobile)), "UTF-8"));
		User user = new User();
		user.mobile = mobile;
		user.auth = new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data")
				.get("auth").getAsString();
		UserDB.newInstance(app).add(user);
		return user.auth;
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		StringBuilder body = new StringBuilder();
		InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8);
		char[] buf = new char[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			body.append(buf, 0, n);
		}
		in.close();
		return body.toString();
	}
}
