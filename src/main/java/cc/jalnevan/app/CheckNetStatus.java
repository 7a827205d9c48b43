/*
 * Reports whether a network connection is available, and reads the Wi-Fi MAC address. Both status
 * checks query the active network through ConnectivityManager and return false when there is none.
 * The no-argument constructor leaves mActivity null, so only netWorkStatus(Service) works on such
 * an instance.
 */
package cc.jalnevan.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class CheckNetStatus {

	private Activity mActivity;

	public CheckNetStatus(Activity activity) {
		this.mActivity = activity;
	}

	public CheckNetStatus() {
	}

	/**
	 * Uses the Activity given to the constructor, so an instance built with the no-argument
	 * constructor cannot call this.
	 */
	public boolean netWorkStatus() {
		boolean netStatus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
				.getSystemService(Service.CONNECTIVITY_SERVICE);
		connectivityManager.getActiveNetworkInfo();
		if (connectivityManager.getActiveNetworkInfo() != null) {
			netStatus = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		return netStatus;
	}

	/**
	 * Same check as netWorkStatus(), but takes the Context from the Service passed in, so it does
	 * not need mActivity.
	 */
	public boolean netWorkStatus(Service service) {
		boolean netStatus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) service
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.getActiveNetworkInfo();
		if (connectivityManager.getActiveNetworkInfo() != null) {
			netStatus = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		return netStatus;
	}

	/**
	 * Strips ":" and "-" from the Wi-Fi MAC, for example "00:11:22:33:44:55" becomes
	 * "001122334455", and returns "0000" when no MAC is reported.
	 */
	public  String getWiFiMac() {
		WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macIP = info.getMacAddress();
        if(macIP==null){
        	macIP="0000";
        }else{
        	macIP=macIP.replace(":", "").replace("-", "");
        }
		return macIP;
	}
	
}
