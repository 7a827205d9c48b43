package com.zenvaria.main;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenvaria.JobTestBase;
import com.zenvaria.bean.User;
import com.zenvaria.db.UserDB;
import com.zenvaria.util.AppUtils;

import org.junit.After;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Host side of the member jobs: a member made on the stub server as a phone would (code, login), and
 * server calls for the state a member has built up before the screen under test opens.
 */
public abstract class MemberJobs extends JobTestBase {

	/** Logs mobile in on the server and keeps the user on the phone, as a finished login does. */
	protected User member(String mobile) throws Exception {
		call("/member/get_code", "mobile", AppUtils.DESencode(mobile));
		JsonObject data = call("/member/login", "mobile", mobile, "code",
				AppUtils.DESencode(server.smsCode(mobile))).getAsJsonObject("data");
		User user = new Gson().fromJson(data, User.class);
		UserDB.newInstance(app).add(user);
		return user;
	}

	@After
	public void logOut() {
		UserDB.user = null;
	}

	/** POSTs the form fields to a server call, e.g. "/want/operate", and returns its JSON. */
	protected static JsonObject call(String path, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.substring(1).getBytes("UTF-8"));
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new Gson().fromJson(in.next(), JsonObject.class);
	}
}
