/*
 * Main tabbed screen with four fragments, created and added once, where tab clicks only toggle
 * which one is shown. findView builds the fragments and tab views and selects the first tab. init
 * then wires the click listeners, which rely on both arrays being filled. The activity also
 * listens for finished downloads while it exists. It opens the system installer for a fixed apk
 * path only when that archive carries this app's package name and signatures.
 */
package com.zenvaria.main;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenvaria.base.LemoActivity;
import com.zenvaria.frg.FenLeiFrg;
import com.zenvaria.frg.MainFragment2;
import com.zenvaria.frg.MoreFrg;
import com.zenvaria.frg.NewsFrg;

import java.io.File;
import java.util.Arrays;

public class MainActivity2 extends LemoActivity {

	/**
	 * Index i in TAGS, contents and tabsView always refers to the same tab.
	 */
	private String[] TAGS = { "Main", "FenLei", "News", "More" };
	private View[] tabsView;
	private Fragment[] contents;

	/**
	 * Registered at the end of onCreate and unregistered in onDestroy, so it only lives as long as
	 * this activity.
	 */
	BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);

		findView();
		init();

		// Install the downloaded apk once a download finishes
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// This fires for any completed download, not just one started here; the fixed file
				// path and the check below decide whether anything happens.
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					File file = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath(),
							"/lemoapk/lemo2.apk");
					if (!isOwnPackage(file)) {
						return;
					}
					Intent install = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK lets the installer start from inside the receiver callback.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(install);
				}
			}
		};
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * Returns true only when the archive parses, reports signatures and has this app's package
	 * name, and its signature array equals the installed app's element by element and in the same
	 * order. A lookup failure for the own package yields false.
	 */
	private boolean isOwnPackage(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	private void init() {
		for (int i = 0; i < tabsView.length; i++) {
			// The final copy lets each listener keep its own tab index.
			final int pos = i;
			tabsView[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the already-selected tab does nothing, so FenLeiFrg.load() runs
					// only when switching to the second tab from another one.
					if (!v.isSelected()) {
						select(pos);
						if (pos == 1) {
							((FenLeiFrg) contents[1]).load();
						}
					}
				}
			});
		}
	}

	private void findView() {
		View tab1View = findViewById(R.id.tab1);
		View tab2View = findViewById(R.id.tab2);
		View tab3View = findViewById(R.id.tab3);
		View tab4View = findViewById(R.id.tab4);

		// The fragments must exist before init runs, because the click handler casts contents[1].
		contents = new Fragment[4];
		contents[0] = new MainFragment2();
		contents[1] = new FenLeiFrg();
		contents[2] = new NewsFrg();
		contents[3] = new MoreFrg();

		// All four fragments are added up front and later toggled with show/hide, so each keeps
		// its state across tab switches instead of being recreated.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, contents[0], TAGS[0])
				.replace(R.id.fenlei, contents[1], TAGS[1])
				.replace(R.id.news, contents[2], TAGS[2])
				.replace(R.id.more, contents[3], TAGS[3]).commit();

		tabsView = new View[4];
		tabsView[0] = tab1View;
		tabsView[1] = tab2View;
		tabsView[2] = tab3View;
		tabsView[3] = tab4View;

		// This commits a second transaction after the add; commits execute in order, so the first
		// tab ends up visible with the other three hidden.
		select(0);
	}

	/**
	 * Marks exactly one tab selected and shows its fragment, hiding the rest in a single commit. A
	 * pos outside 0–3 would hide every fragment.
	 */
	private void select(int pos) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		for (int i = 0; i < tabsView.length; i++) {
			if (i == pos) {
				tabsView[i].setSelected(true);
				transaction.show(contents[i]);
			} else {
				tabsView[i].setSelected(false);
				transaction.hide(contents[i]);
			}
		}
		transaction.commit();
	}
}
