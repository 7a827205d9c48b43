/*
 * Stand-in for the Umeng update SDK (served by no registry here), written for this project from
 * its caller com.zenvaria.main.MainActivity; not the SDK's code. It asks no server and finds no
 * update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** Checks for a newer version of the app: there never is one here. */
	public static void update(Context context) {
	}
}
