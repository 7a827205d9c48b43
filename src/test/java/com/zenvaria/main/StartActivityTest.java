package com.zenvaria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.zenvaria.JobTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Issue 7, job 1: the splash screen. */
public class StartActivityTest extends JobTestBase {

	private SharedPreferences phone() {
		return app.getSharedPreferences("phone", 0);
	}

	/** Online with nothing kept: the device info goes up, brand and model come back into prefs "phone". */
	@Test
	public void uploadsThePhoneKeepsBrandAndModelThenOpensTheGuide() throws Exception {
		ShadowBuild.setBrand("Xiaomi");
		ShadowBuild.setModel("Mi 10");
		final StartActivity splash = start(StartActivity.class);
		waitUntil("the brand kept", () -> "Xiaomi".equals(phone().getString("brand", null)));
		assertEquals("Mi 10", phone().getString("model", null));
		Map<String, String> sent = server.lastParams("/phone/info");
		assertEquals("Xiaomi", sent.get("phone_brand"));
		assertEquals("Mi 10", sent.get("phone_model"));
		assertEquals("android" + android.os.Build.VERSION.RELEASE, sent.get("os_version"));
		waitUntil("the splash finishing", splash::isFinishing);
		follow(splash, GuideActivity.class);
	}

	/** A brand the server does not know (code 1) keeps nothing; the one-second fallback still moves on. */
	@Test
	public void anUnknownBrandKeepsNothingAndStillMovesOn() throws Exception {
		final StartActivity splash = start(StartActivity.class);
		idle(1000);          // the fallback has queued the launch
		splash.startMain();  // as an upload reply within the next 500 ms does
		waitUntil("the splash finishing", splash::isFinishing);
		assertEquals("robolectric", server.lastParams("/phone/info").get("phone_brand"));
		assertNull(phone().getString("brand", null));
		follow(splash, GuideActivity.class);
		idle(1000);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** Brand and model already kept: nothing goes up. */
	@Test
	public void aKeptPhoneIsNotSentAgain() throws Exception {
		phone().edit().putString("brand", "Xiaomi").putString("model", "Mi 10").commit();
		ShadowBuild.setModel("kept-phone");
		final StartActivity splash = start(StartActivity.class);
		waitUntil("the splash finishing", splash::isFinishing);
		Map<String, String> last = server.lastParams("/phone/info");
		assertTrue(last == null || !"kept-phone".equals(last.get("phone_model")));
		follow(splash, GuideActivity.class);
	}

	/** Offline: the no-network dialog (type 43) shows, and the guide follows all the same. */
	@Test
	public void offlineShowsTheNoNetworkDialogThenOpensTheGuide() throws Exception {
		setOnline(false);
		final StartActivity splash = start(StartActivity.class);
		Dialog shown = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && "当前网络不可用,是否去设置网络？".equals(
					shadowOf((android.app.AlertDialog) d).getMessage())) {
				shown = d;
			}
		}
		assertTrue("no-network dialog shown", shown != null);
		assertEquals("提示信息", shadowOf((android.app.AlertDialog) shown).getTitle());
		int showing = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			showing += d.isShowing() ? 1 : 0;
		}
		assertEquals("only the no-network dialog is up", 1, showing);
		((android.app.AlertDialog) shown).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(600);           // 取消 moves on before the one-second fallback
		assertTrue(splash.isFinishing());
		follow(splash, GuideActivity.class);
	}
}
