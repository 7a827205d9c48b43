/*
 * Tests the version check at start and from the More tab, the update dialog, the download, and the
 * install that follows it. A shadow for DownloadManager.Request saves downloads under external
 * storage, where the app looks for them. Each test sets the installed version and signature before
 * starting MainActivity. downloaded stands in for the system's package reading and the completion
 * broadcast, so the install check can be fed a matching or a foreign package.
 */
package com.zenvaria.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zenvaria.JobTestBase;
import com.zenvaria.main.MainActivity;
import com.zenvaria.main.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

/** The version check at start and from the More tab, the update dialog, the download and its install. */
@Config(qualifiers = "h800dp")
public class UpdateVersionTest extends JobTestBase {

	/**
	 * The installed app's signature; an archive must carry it to be installed.
	 */
	private static final Signature OURS = new Signature("0a0b0c");

	private ShadowPackageManager packages;
	private PackageInfo installed;

	@Before
	public void installedApp() throws Exception {
		packages = shadowOf(app.getPackageManager());
		installed = packages.getInternalMutablePackageInfo(app.getPackageName());
		// Gives the installed package a known signature, so the downloaded file's signature can be
		// compared with it.
		installed.signatures = new Signature[] { OURS };
	}

	/**
	 * The platform's DownloadManager for an app that targets API 22, as this one does: any public
	 * directory of external storage, made when missing. Robolectric's own shadow applies the API 29
	 * rule (standard directories only) to every app, and puts public directories elsewhere than
	 * under its external storage directory.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		private DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// Puts the public directory under external storage and creates it, so the test can
			// write the file the request names.
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	@Test
	@Config(shadows = LegacyStorageRequest.class)
	public void atStartANewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		setOnline(true);
		MainActivity main = start(MainActivity.class);
		AlertDialog dialog = updateDialog();
		Map<String, String> asked = server.lastParams("/app/update");
		// 20 is the installed version code left in place by this test.
		assertEquals("20", asked.get("vercode"));
		assertEquals("official", asked.get("channel"));
		assertEquals("发现新版本  2.1.0", shadowOf(dialog).getTitle().toString());
		assertEquals("1. 新增降价提醒 2. 优化筛选体验 3. 修复已知问题", shadowOf(dialog).getMessage().toString());
		assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The new-version flag is saved when the offer is made, before any choice.
		assertTrue(hasNewVersionPref());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		Cursor queued = downloads.query(new DownloadManager.Query());
		queued.moveToFirst();
		// Takes the queued request's id from the first row of the query and gets that request's
		// shadow.
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads)
				.getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
		assertEquals(server.baseUrl() + "/file/app-2.1.0.apk", request.getUri().toString());
		// the system's download manager saves it where asked and says so
		File apk = new File(request.getDestination().getPath());
		save(request.getUri().toString(), apk);
		// A package with the app's own name and signature yields a view intent for the APK.
		Intent install = downloaded(main, apk, app.getPackageName(), OURS);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// the More tab's row shows the new version
		main.findViewById(R.id.tab4).performClick();
		idle(300);
		// Row 3 of the More list is the version row; its dot shows the saved flag.
		View row = ((ListView) main.findViewById(R.id.head_listview)).getChildAt(3);
		assertEquals(View.VISIBLE, row.findViewById(R.id.fb_new).getVisibility());
	}

	@Test
	public void theMoreRowChecksWhenOnlineAndSaysWhenUpToDate() throws Exception {
		installed.versionCode = 22;
		// The flag is set beforehand, so the dot shows from the preference even though 22 is up to
		// date.
		app.getSharedPreferences("phone", Context.MODE_PRIVATE).edit().putBoolean("hasNewVersion", true).commit();
		setOnline(false);
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.tab4).performClick();
		idle(300);
		ListView rows = (ListView) main.findViewById(R.id.head_listview);
		View dot = rows.getChildAt(3).findViewById(R.id.fb_new);
		assertEquals(View.VISIBLE, dot.getVisibility());
		rows.performItemClick(rows.getChildAt(3), 3, 3);
		assertEquals("网络连接异常,请检查您的网络是否连接", ShadowToast.getTextOfLatestToast());
		idle(500);
		// Offline the row only toasts; no request reaches the server with version 22.
		assertFalse("nothing asked offline", "22".equals(askedVercode()));

		setOnline(true);
		rows.performItemClick(rows.getChildAt(3), 3, 3);
		assertEquals("正在检测,请稍候...", ShadowToast.getTextOfLatestToast());
		waitUntil("the answer", () -> "已经是最新版本啦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("22", askedVercode());
		// An up-to-date answer clears both the dot and the saved flag.
		assertEquals(View.GONE, dot.getVisibility());
		assertFalse(hasNewVersionPref());
	}

	@Test
	public void upToDateAtStartSaysNothing() throws Exception {
		installed.versionCode = 21;
		setOnline(true);
		start(MainActivity.class);
		waitUntil("the check", () -> "21".equals(askedVercode()));
		// Leaves time for any late toast or dialog, so their absence means something.
		idle(1500);
		assertFalse(ShadowToast.showedToast("已经是最新版本啦"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aForcedUpdateCannotBePutOff() throws Exception {
		// The server is shared by all tests, so the finally puts the update type back to 0.
		server.setUpdateType(1);
		try {
			setOnline(true);
			start(MainActivity.class);
			AlertDialog dialog = updateDialog();
			assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
			assertFalse(shadowOf(dialog).isCancelable());
			// Back is sent as both press and release; the dialog must still be showing.
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(dialog.isShowing());
		} finally {
			server.setUpdateType(0);
		}
	}

	@Test
	public void onlyThisAppsOwnSignedPackageIsInstalled() throws Exception {
		setOnline(false);
		MainActivity main = start(MainActivity.class);
		File apk = new File(Environment.getExternalStorageDirectory(), "lemoapk/lemo2.apk");
		save(server.baseUrl() + "/file/app-2.1.0.apk", apk);
		// With no archive info registered, the file reads as no package, and nothing is started.
		assertNull("not a package", downloaded(main, apk, null, null));
		assertNull("another app", downloaded(main, apk, "com.example.other", OURS));
		assertNull("signed by another", downloaded(main, apk, app.getPackageName(), new Signature("0d0e")));
	}

	/** The package the system reads in the downloaded file (none for a null name), then the broadcast. */
	private Intent downloaded(MainActivity main, File apk, String packageName, Signature signature) {
		// A null name registers nothing, so the system finds no package in the file.
		if (packageName != null) {
			PackageInfo archive = new PackageInfo();
			archive.packageName = packageName;
			archive.signatures = new Signature[] { signature };
			packages.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		}
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		idle(100);
		// null when the broadcast led to no install.
		return shadowOf(main).getNextStartedActivity();
	}

	private AlertDialog updateDialog() throws Exception {
		// Polls until the latest alert dialog exists and is showing, since the check answers
		// asynchronously.
		waitUntil("the update dialog", () -> {
			Dialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String askedVercode() {
		Map<String, String> asked = server.lastParams("/app/update");
		// null when no update check was ever made.
		return asked == null ? null : asked.get("vercode");
	}

	private boolean hasNewVersionPref() {
		return app.getSharedPreferences("phone", Context.MODE_PRIVATE).getBoolean("hasNewVersion", false);
	}

	private static void save(String url, File file) throws Exception {
		file.getParentFile().mkdirs();
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the copy.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
	}
}
