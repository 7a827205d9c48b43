package com.zenvaria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.zenvaria.app.MyVolley;
import com.zenvaria.bean.ClientInfo;
import com.zenvaria.bean.User;
import com.zenvaria.db.UserDB;
import com.zenvaria.stub.StubServer;
import com.zenvaria.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What every job test shares, as the host does it: the stub server, started once and named by the
 * app's api.host setting; the permissions a user grants at install and the phone's device id;
 * activities started and followed; the main looper run in step with the clock until a
 * condition holds; and the server calls that give a member the state the screen under test starts from.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected static final StubServer server = startServer();

	/** The permissions the manifest asks for, granted as at install. */
	static final String[] PERMISSIONS = { Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_SMS, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/** Classes whose static singletons (and the mode NewsDB keeps) hold the previous test's state. */
	private static final String[] SINGLETONS = { "com.zenvaria.db.BannerDB",
			"com.zenvaria.db.CategoryDB", "com.zenvaria.db.GoodsDB", "com.zenvaria.db.KeywordDB",
			"com.zenvaria.db.NewsDB", "com.zenvaria.db.ProductDB", "com.zenvaria.db.UserDB",
			"com.zenvaria.db.ZhuantiDB" };

	protected Application app;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	static StubServer startServer() {
		try {
			StubServer s = StubServer.start();
			System.setProperty("api.host", s.baseUrl());
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void setUpHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// a phone that is used by touch
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		shadowOf(app).grantPermissions(PERMISSIONS);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("864000000000001");
		for (String name : SINGLETONS) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers())
						&& !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, f.getType() == int.class ? (Object) 0 : null);
				}
			}
		}
	}

	@After
	public void tearDownHost() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			if (!a.isDestroyed()) {
				controllers.get(i).pause().stop().destroy();
			}
		}
		idle(200);
		// the next test is a new process: its application sets the image loader up again
		ImageLoader.getInstance().destroy();
	}

	/** Starts an activity as the host does and runs the looper until it settles. */
	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.add(c);
		idle(100);
		return c.get();
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	/** Starts the activity that `from` asked the host to start, checking that it is a cls. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started from " + from, next != null);
		assertTrue("started " + next.getComponent(),
				cls.getName().equals(next.getComponent().getClassName()));
		return start(cls, next);
	}

	/** Logs mobile in on the server as a phone does (code, then login) and keeps the user as the app does. */
	protected User member(String mobile) throws Exception {
		call("/member/get_code", "mobile", AppUtils.DESencode(mobile));
		JsonObject data = call("/member/login", "mobile", mobile, "code",
				AppUtils.DESencode(server.smsCode(mobile))).getAsJsonObject("data");
		User user = new Gson().fromJson(data, User.class);
		UserDB.newInstance(app).add(user);
		return user;
	}

	/** POSTs the form fields to a server call, e.g. "/want/operate", as this phone does, and returns its JSON. */
	protected static JsonObject call(String path, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setRequestProperty("LemoAgent",
				ClientInfo.build(RuntimeEnvironment.getApplication()).getHeadMap().get("LemoAgent"));
		c.setDoOutput(true);
		c.getOutputStream().write(form.substring(1).getBytes("UTF-8"));
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new Gson().fromJson(in.next(), JsonObject.class);
	}

	/** A finger drag on the view from (x0, y0) to (x1, y1), in ten steps, as the touch screen reports it. */
	protected static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The next call to path gets body (null: no connection) in place of the server's answer. */
	protected static void answerOnce(String path, String body) throws Exception {
		network(path, body, null);
	}

	/** Calls to path reach the server at once, but their answers wait until hold opens. */
	protected static void holdAnswers(String path, CountDownLatch hold) throws Exception {
		network(path, null, hold);
	}

	/** Becomes true once a request to path, sent from now on, has its answer or error handled. */
	protected static Callable<Boolean> answered(final String path) {
		final AtomicBoolean done = new AtomicBoolean();
		MyVolley.getRequestQueue().addRequestFinishedListener(request -> {
			if (request.getUrl().endsWith(path)) done.set(true);
		});
		return done::get;
	}

	private static void network(final String path, final String body, final CountDownLatch hold) throws Exception {
		final Network net = new BasicNetwork(new HurlStack());
		final AtomicBoolean used = new AtomicBoolean();
		RequestQueue queue = new RequestQueue(new NoCache(), new Network() {
			@Override
			public NetworkResponse performRequest(Request<?> request) throws VolleyError {
				if (!request.getUrl().endsWith(path) || (hold == null && used.getAndSet(true))) {
					return net.performRequest(request);
				}
				if (hold != null) {
					NetworkResponse answer = net.performRequest(request);
					try {
						hold.await();
					} catch (InterruptedException e) {
						throw new VolleyError(e);
					}
					return answer;
				}
				if (body == null) {
					throw new NoConnectionError();
				}
				return new NetworkResponse(body.getBytes());
			}
		});
		queue.start();
		Field f = MyVolley.class.getDeclaredField("mRequestQueue");
		f.setAccessible(true);
		f.set(null, queue);
	}

	/** Runs the main looper, with the clock, for ms milliseconds. */
	protected static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the main looper in step with real time until cond holds; fails after 15 s. */
	protected static void waitUntil(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (online) {
			shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
					true, android.net.NetworkInfo.State.CONNECTED));
		} else {
			shadowOf(cm).setActiveNetworkInfo(null);
		}
	}

	/** The texts a user sees on the view tree, in order. */
	public static List<String> visibleTexts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
