/*
 * Tells whether the mobile data connection goes through a WAP access point, by looking at the
 * mobile NetworkInfo from ConnectivityManager. Only the Context passed to the constructor is
 * stored.
 */
package cc.jalnevan.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetType {

	private Context mContext;

	public static final String TAG_STRING = "NETTYPE";

	public NetType(Context context) {
		this.mContext = context;
	}

	public boolean isWap() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Needs a mobile network entry that is connected and has extra info; any other state
		// returns false below.
		if (mobNetInfo != null
				&& mobNetInfo.getState() == NetworkInfo.State.CONNECTED
				&& mobNetInfo.getExtraInfo() != null) {
			// indexOf must be greater than zero, so "wap" counts only when it appears after the
			// first character of the extra info.
			if (mobNetInfo.getExtraInfo().indexOf("wap") > 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}


}
